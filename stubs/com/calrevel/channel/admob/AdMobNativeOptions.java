package com.calrevel.channel.admob;

import java.util.List;

/**
 * Stand-in for the ad SDK's AdMob native options: holds the values, asks no network.
 */
public class AdMobNativeOptions {
    public boolean enabled;
    public String adUnitId;
    public List<String> deviceList;

    public static class Builder {
        private final AdMobNativeOptions options = new AdMobNativeOptions();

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

        public AdMobNativeOptions build() {
            return options;
        }
    }
}
