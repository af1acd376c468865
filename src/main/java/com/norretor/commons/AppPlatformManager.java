/*
 * Holds one static context for code that has no context of its own.
 */
package com.norretor.commons;

import android.content.Context;

/**
 * Keeps the application context for the commons modules.
 */
public class AppPlatformManager {

    public static Context context;

    public static void init(Context context) {
        // Stores the application context rather than the one passed in, so an activity given here
        // is not held after it ends.
        AppPlatformManager.context = context.getApplicationContext();
    }
}
