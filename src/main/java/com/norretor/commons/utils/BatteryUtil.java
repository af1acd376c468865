/*
 * Clamps a raw level to a percent: 105 gives 100, -3 gives 0 and 57 stays 57.
 */
package com.norretor.commons.utils;

public class BatteryUtil {

    /**
     * The level as a percent, kept within 0-100; the plugged state does not change it.
     */
    public static int getBatteryLevel(int level, int plugged) {
        return Math.max(0, Math.min(100, level));
    }
}
