package com.calrevel.interstitial;

import android.content.Context;

import com.calrevel.Channel;
import com.calrevel.MatrixAd;
import com.calrevel.channel.admob.AdMobInterstitialOptions;
import com.calrevel.channel.cp.CpInterstitialOptions;

/**
 * Stand-in for the ad SDK's interstitial: never loads, so it is never shown. load() and reload()
 * tell the listener on the main thread that the ad failed with NO_FILL.
 */
public class MatrixInterstitialAd extends MatrixAd implements GenericInterstitialAd {

    private final MatrixInterstitialAdAbsListener listener;
    private boolean showed;
    private boolean destroyed;

    private MatrixInterstitialAd(Builder builder) {
        listener = builder.listener;
    }

    @Override
    public void load() {
        MAIN.post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdFailedToLoad(this, Channel.ADMOB, "no fill", NO_FILL);
            }
        });
    }

    public void reload() {
        showed = false;
        load();
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdShowed() {
        return showed;
    }

    public void show() {
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    public static class Builder extends MatrixAd.Builder<Builder> {
        private MatrixInterstitialAdAbsListener listener;
        private AdMobInterstitialOptions adMobOptions;
        private CpInterstitialOptions cpOptions;

        public Builder(Context context) {
            super(context);
        }

        public Builder setAdMobOptions(AdMobInterstitialOptions options) {
            adMobOptions = options;
            return this;
        }

        public Builder setCpOptions(CpInterstitialOptions options) {
            cpOptions = options;
            return this;
        }

        public Builder setListener(MatrixInterstitialAdAbsListener adListener) {
            listener = adListener;
            return this;
        }

        public MatrixInterstitialAd build() {
            return new MatrixInterstitialAd(this);
        }
    }
}
