/*
 * Declares an empty class with no fields or methods.
 */
package com.garsator.patternlock.fingerprintpassword.event;

public class ChangeStatusMessage {
}
