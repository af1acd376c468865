package com.calrevel.interstitial;

import com.calrevel.Channel;

/**
 * Stand-in for the ad SDK: an interstitial listener whose methods do nothing until overridden.
 */
public abstract class MatrixInterstitialAdAbsListener {
    public void onAdLoaded(GenericInterstitialAd ad) {
    }

    public void onAdClicked(GenericInterstitialAd ad) {
    }

    public void onAdFailedToLoad(GenericInterstitialAd ad, Channel channel, String message, int code) {
    }
}
