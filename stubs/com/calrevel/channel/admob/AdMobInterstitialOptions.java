package com.calrevel.channel.admob;

import java.util.List;

/**
 * Stand-in for the ad SDK's AdMob interstitial options: holds the values, asks no network.
 */
public class AdMobInterstitialOptions {
    public boolean enabled;
    public String adUnitId;
    public List<String> deviceList;

    public static class Builder {
        private final AdMobInterstitialOptions options = new AdMobInterstitialOptions();

        public Builder setEnabled(boolean enabled) {
            options.enabled = enabled;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            options.adUnitId = adUnitId;
            return this;
        }

        public Builder setDeviceList(List<String> deviceList) {
            options.deviceList = deviceList;
            return this;
        }

        public AdMobInterstitialOptions build() {
            return options;
        }
    }
}
