package com.calrevel.channel.cp;

/**
 * Stand-in for the ad SDK's cross-promotion native options: holds the values, asks no network.
 */
public class CpNativeOptions {
    public boolean enabled;
    public String adUnitId;

    public static class Builder {
        private final CpNativeOptions options = new CpNativeOptions();

        public Builder setEnabled(boolean enabled) {
            options.enabled = enabled;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            options.adUnitId = adUnitId;
            return this;
        }

        public CpNativeOptions build() {
            return options;
        }
    }
}
