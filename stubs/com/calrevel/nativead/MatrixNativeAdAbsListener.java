package com.calrevel.nativead;

import com.calrevel.Channel;

/**
 * Stand-in for the ad SDK: a native-ad listener whose methods do nothing until overridden.
 */
public abstract class MatrixNativeAdAbsListener {
    public void onAdLoaded(GenericNativeAd ad) {
    }

    public void onAdClicked(GenericNativeAd ad) {
    }

    public void onAdFailedToLoad(GenericNativeAd ad, Channel channel, String message, int code) {
    }
}
