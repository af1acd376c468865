package com.calrevel.interstitial;

/**
 * Stand-in for the ad SDK: the interstitial a listener is told about.
 */
public interface GenericInterstitialAd {
}
