package com.calrevel.nativead;

/**
 * Stand-in for the ad SDK: the native ad a listener is told about.
 */
public interface GenericNativeAd {
}
