/*
 * Builds one shared instance that reaches the platform profile by reflection and asks it by method
 * name. It puts the defaults table in place of any missing, failed or non-positive answer.
 * getDischargingTimeForOnePercent combines the capacity and two component draws into a time
 * estimate.
 */
package com.norretor.commons.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The device power profile (mA per component, battery capacity in mAh), read from the platform's
 * hidden PowerProfile. A value the platform lacks, or a platform that hides the class, gives a
 * typical phone's value instead, never zero.
 */
public class PowerProfile {

    /**
     * These keys are passed to the platform's getAveragePower and also index the defaults table.
     */
    public static final String POWER_CPU_AWAKE = "cpu.awake";
    public static final String POWER_CPU_ACTIVE = "cpu.active";
    public static final String POWER_SCREEN_ON = "screen.on";
    public static final String POWER_WIFI_ACTIVE = "wifi.active";
    public static final String POWER_RADIO_ACTIVE = "radio.active";
    public static final String POWER_AUDIO = "audio";
    public static final String POWER_VIDEO = "video";
    public static final String POWER_BATTERY_CAPACITY = "battery.capacity";

    private static final Map<String, Double> DEFAULTS = new HashMap<>();
    static {
        DEFAULTS.put(POWER_CPU_AWAKE, 20.0);
        DEFAULTS.put(POWER_CPU_ACTIVE, 100.0);
        DEFAULTS.put(POWER_SCREEN_ON, 150.0);
        DEFAULTS.put(POWER_WIFI_ACTIVE, 120.0);
        DEFAULTS.put(POWER_RADIO_ACTIVE, 200.0);
        DEFAULTS.put(POWER_AUDIO, 60.0);
        DEFAULTS.put(POWER_VIDEO, 250.0);
        DEFAULTS.put(POWER_BATTERY_CAPACITY, 3000.0);
    }

    public static PowerProfile instance;
    public Object platformProfile;

    private PowerProfile(Context context) {
        try {
            platformProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
        } catch (Throwable e) {
            // Any failure, including a missing class or constructor, leaves this null, so every
            // later value comes from the defaults.
            platformProfile = null;
        }
    }

    /**
     * Synchronized so that two threads cannot each build an instance; the application context
     * keeps no activity alive.
     */
    public static synchronized PowerProfile getInstance(Context context) {
        if (instance == null) {
            instance = new PowerProfile(context.getApplicationContext());
        }
        return instance;
    }

    public double getAveragePower(String name) {
        return orDefault(name, call("getAveragePower", name));
    }

    public double getBatteryCapacity() {
        return orDefault(POWER_BATTERY_CAPACITY, call("getBatteryCapacity", null));
    }

    /**
     * Milliseconds one percent of the battery lasts with the screen on and the CPU active.
     */
    public static long getDischargingTimeForOnePercent(Context context) {
        PowerProfile profile = getInstance(context);
        double draw = profile.getAveragePower(POWER_SCREEN_ON) + profile.getAveragePower(POWER_CPU_ACTIVE);
        // With the defaults: 3000 mAh / 100 = 30 mAh per percent, the draw is 150 + 100 = 250 mA,
        // and 30 / 250 = 0.12 h = 432000 ms.
        return (long) (profile.getBatteryCapacity() / 100 / draw * DateUtils.HOUR_IN_MILLIS);
    }

    private double call(String method, String name) {
        if (platformProfile == null) {
            return 0;
        }
        try {
            // A null name selects the method with no arguments, which getBatteryCapacity uses.
            Object value = name == null
                    ? platformProfile.getClass().getMethod(method).invoke(platformProfile)
                    : platformProfile.getClass().getMethod(method, String.class).invoke(platformProfile, name);
            // A result that is not a Double throws here, and that also returns 0.
            return (Double) value;
        } catch (Throwable e) {
            return 0;
        }
    }

    private static double orDefault(String name, double value) {
        // Zero or a negative value counts as missing, so the table value replaces it.
        return value > 0 ? value : DEFAULTS.get(name);
    }
}
