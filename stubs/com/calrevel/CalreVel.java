package com.calrevel;

import android.content.Context;

import com.calrevel.options.CalreVelOptions;

/**
 * Stand-in for the ad SDK: never fills. Initialising only keeps the options.
 */
public final class CalreVel {

    public static CalreVelOptions options;

    public static void initialize(Context context, CalreVelOptions calreVelOptions) {
        options = calreVelOptions;
    }
}
