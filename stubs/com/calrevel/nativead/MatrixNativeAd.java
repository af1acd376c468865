package com.calrevel.nativead;

import android.content.Context;

import com.calrevel.Channel;
import com.calrevel.MatrixAd;
import com.calrevel.channel.admob.AdMobNativeOptions;
import com.calrevel.channel.cp.CpNativeOptions;
import com.calrevel.nativead.template.GenericTemplateStyle;
import com.calrevel.nativead.template.TemplateStyle;

/**
 * Stand-in for the ad SDK's native ad: never fills. load() and reload() tell the listener on the
 * main thread that the ad failed with NO_FILL; isAdLoaded() stays false.
 */
public class MatrixNativeAd extends MatrixAd implements GenericNativeAd {

    private final MatrixNativeAdView adView;
    private final MatrixNativeAdViewListener adViewListener;
    private final GenericTemplateStyle customStyle;
    private final MatrixNativeAdAbsListener listener;
    private boolean destroyed;

    private MatrixNativeAd(Builder builder) {
        adView = builder.adView;
        adViewListener = builder.adViewListener;
        customStyle = builder.customStyle;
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
        load();
    }

    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    public static class Builder extends MatrixAd.Builder<Builder> {
        private MatrixNativeAdView adView;
        private MatrixNativeAdViewListener adViewListener;
        private GenericTemplateStyle customStyle;
        private MatrixNativeAdAbsListener listener;
        private AdMobNativeOptions adMobOptions;
        private CpNativeOptions cpOptions;
        private TemplateStyle templateStyle;

        public Builder(Context context) {
            super(context);
        }

        public Builder setAdMobOptions(AdMobNativeOptions options) {
            adMobOptions = options;
            return this;
        }

        public Builder setCpOptions(CpNativeOptions options) {
            cpOptions = options;
            return this;
        }

        public Builder setAdView(MatrixNativeAdView view, MatrixNativeAdViewListener viewListener) {
            adView = view;
            adViewListener = viewListener;
            return this;
        }

        public Builder setTemplateStyle(TemplateStyle style) {
            templateStyle = style;
            return this;
        }

        public Builder setCustomStyle(GenericTemplateStyle style) {
            customStyle = style;
            return this;
        }

        public Builder setListener(MatrixNativeAdAbsListener adListener) {
            listener = adListener;
            return this;
        }

        public MatrixNativeAd build() {
            return new MatrixNativeAd(this);
        }
    }
}
