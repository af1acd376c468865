/*
 * Gathers ad-network and logging settings through a mutable Builder and turns them into an options
 * object. Callers chain the Builder's with* and enableLogger methods, which set a flag and often a
 * value and then return the same builder. build() passes the builder to the private constructor,
 * which reads it through the static getters. Only the AdMob, FAN, Cp, image-loader and logger
 * settings reach the options object; the other builder fields stay on the builder.
 */
package com.calrevel.options;

public final class CalreVelOptions {

    public boolean isInitGad;
    public String gadAppId;

    public boolean isInitFAN;

    public boolean isInitCp;
    public Object imageLoader;

    public boolean isEnableLogger;

    /**
     * Copies six values when build() runs, so later builder calls do not change this instance;
     * imageLoader is a reference, so the loader object itself is shared.
     */
    private CalreVelOptions(Builder builder) {
        isInitGad = Builder.getAdMobEnabled(builder);
        gadAppId = Builder.getAdMobAppId(builder);
        isInitFAN = Builder.getFanEnabled(builder);
        isInitCp = Builder.getCpEnabled(builder);
        imageLoader = Builder.getImageLoader(builder);
        isEnableLogger = Builder.isLoggerEnabled(builder);
    }

    public static class Builder {

        /**
         * Every setting starts off or empty, so a plain build() enables no ad network.
         */
        public boolean adMobEnabled = false;
        public String adMobAppId = "";

        public boolean fanEnabled = false;
        public boolean reservedFlag = false;
        public String reservedText = "";
        public String reservedName = "";
        public boolean reservedEnabled = false;
        public String reservedValue = "";

        public boolean appLovinEnabled = false;

        public boolean moPubEnabled = false;
        public String moPubUnitId = "";

        public boolean duEnabled = false;
        public String duUnitId = "";

        public boolean smaxEnabled = false;
        public Object smaxObject = null;

        public boolean youAppiEnabled = false;
        public String youAppiUnitId = "";

        public boolean cpEnabled = false;
        public Object imageLoader = null;

        /**
         * Logging is on by default, the one setting that starts enabled; enableLogger(false) is
         * the only way to turn it off.
         */
        public boolean loggerEnabled = true;

        /**
         * These getters take the builder as an argument, which is how the private constructor
         * reads the builder's state.
         */
        public static boolean getAdMobEnabled(Builder builder) {
            return builder.adMobEnabled;
        }

        public static String getAdMobAppId(Builder builder) {
            return builder.adMobAppId;
        }

        public static boolean getFanEnabled(Builder builder) {
            return builder.fanEnabled;
        }

        public static boolean getCpEnabled(Builder builder) {
            return builder.cpEnabled;
        }

        public static Object getImageLoader(Builder builder) {
            return builder.imageLoader;
        }

        public static boolean isLoggerEnabled(Builder builder) {
            return builder.loggerEnabled;
        }

        /**
         * Each call makes a new snapshot of the builder's current state, so one builder can
         * produce several options objects.
         */
        public CalreVelOptions build() {
            return new CalreVelOptions(this);
        }

        public Builder enableLogger(boolean enable) {
            loggerEnabled = enable;
            return this;
        }

        /**
         * Sets the flag whatever appId is, including null or an empty string, and stores the id
         * exactly as passed.
         */
        public Builder withAdMob(String appId) {
            adMobEnabled = true;
            this.adMobAppId = appId;
            return this;
        }

        public Builder withAppLovin() {
            appLovinEnabled = true;
            return this;
        }

        /**
         * The Cp flag and the image loader are set together, so the options object gets both when
         * this method is used.
         */
        public Builder withCp(Object imageLoaderObject) {
            cpEnabled = true;
            imageLoader = imageLoaderObject;
            return this;
        }

        public Builder withDU(String unitId) {
            duEnabled = true;
            duUnitId = unitId;
            return this;
        }

        public Builder withFAN() {
            fanEnabled = true;
            return this;
        }

        public Builder withMoPub(String unitId) {
            moPubEnabled = true;
            moPubUnitId = unitId;
            return this;
        }

        public Builder withSMAX(Object smax) {
            smaxEnabled = true;
            smaxObject = smax;
            return this;
        }

        public Builder withYouAppi(String unitId) {
            youAppiEnabled = true;
            youAppiUnitId = unitId;
            return this;
        }

    }

}
