/*
 * Stores optimize bookkeeping in the private "module_battery_pref" preferences: the time gained,
 * the last optimize timestamp and a timeout. From these it works out whether the battery still
 * counts as optimized.
 */
package com.norretor.battery.optimize;

import android.content.Context;
import android.content.SharedPreferences;

public class BatteryPrefManager {
    public SharedPreferences mPref;
    public static BatteryPrefManager instance;

    public BatteryPrefManager(Context context) {
        mPref = context.getSharedPreferences("module_battery_pref", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the context of the first call for the lifetime of the process.
     */
    public static BatteryPrefManager get(Context context) {
        if (instance == null) {
            instance = new BatteryPrefManager(context);
        }
        return instance;
    }

    /**
     * Time gained by the last optimize
     */
    public long getTimeIncrement() {
        return mPref.getLong("time_increment", 0);
    }

    public void setTimeIncrement(long timeIncrement) {
        // apply() writes to disk in the background, but reads through mPref see the value at once.
        mPref.edit().putLong("time_increment", timeIncrement).apply();
    }

    /**
     * Time of the last optimize
     *
     * @return milli second
     */
    public long getLastOptimizeTime() {
        return mPref.getLong("current_time_optimize", 0);
    }

    public void setLastOptimizeTime(long lastOptimizeTime) {
        mPref.edit().putLong("current_time_optimize", lastOptimizeTime).apply();
    }

    public void setTimeOutOptimize(long timeOutOptimize) {
        mPref.edit().putLong("battery_optimize_time_out", timeOutOptimize).apply();
    }

    /**
     * Whether the battery counts as optimized now
     */
    public boolean isOptimized() {
        // The default timeout is 14,400,000 ms, or four hours, so an optimize three hours ago
        // counts as optimized. A stored time of 0, meaning never optimized, makes the gap huge and
        // gives false.
        return System.currentTimeMillis() - getLastOptimizeTime() <= mPref.getLong("battery_optimize_time_out", 14400000L);
    }
}
