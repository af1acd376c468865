/*
 * Holds one constant: 1 marks the battery optimize feature.
 */
package com.norretor.commons;

/**
 * Tells a result screen which feature opened it (intent extra "flag").
 */
public class AppPlatformFlag {

    public static final int BATTERY_OPTIMIZE = 1;
}
