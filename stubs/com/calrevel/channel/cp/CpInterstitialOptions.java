package com.calrevel.channel.cp;

/**
 * Stand-in for the ad SDK's cross-promotion interstitial options: holds the values, asks no network.
 */
public class CpInterstitialOptions {
    public boolean enabled;
    public String adUnitId;

    public static class Builder {
        private final CpInterstitialOptions options = new CpInterstitialOptions();

        public Builder setEnabled(boolean enabled) {
            options.enabled = enabled;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            options.adUnitId = adUnitId;
            return this;
        }

        public CpInterstitialOptions build() {
            return options;
        }
    }
}
