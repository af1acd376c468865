/*
 * Empty interface with no members; RxPreference implements it.
 */
package com.garsator.patternlock.fingerprintpassword.config;

public interface IAdPreference {
}
