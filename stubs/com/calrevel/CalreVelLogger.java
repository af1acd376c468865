package com.calrevel;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's event logger: writes the events to logcat only.
 */
public final class CalreVelLogger {

    private static final CalreVelLogger INSTANCE = new CalreVelLogger();

    public static CalreVelLogger getInstance(Context context) {
        return INSTANCE;
    }

    public void log(String event, String message) {
        Log.d("CalreVel", event + ": " + message);
    }

    public void log(String event) {
        Log.d("CalreVel", event);
    }
}
