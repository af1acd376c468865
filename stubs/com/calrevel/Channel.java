package com.calrevel;

/**
 * Stand-in for the ad SDK: the ad networks an ad can come from.
 */
public enum Channel {
    ADMOB, CP
}
