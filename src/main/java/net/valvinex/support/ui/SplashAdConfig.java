/*
 * Holds the splash ad settings. The subclass sets the ad type, image loader and native builder;
 * ObSplashActivity fills in the icon, label, style and next screen through package-private
 * setters. Most values have getters only.
 */
package net.valvinex.support.ui;

import android.content.Intent;
import android.util.Log;

import com.calrevel.MatrixAd;
import com.calrevel.nativead.MatrixNativeAd;
import com.calrevel.nativead.MatrixNativeAdViewListener;

/**
 * The splash ad: its type ("it" interstitial, else native), builders, look, close mode and the
 * screen that follows it.
 */
public class SplashAdConfig {
    /**
     * No setter here changes it, so isEnabled returns true.
     */
    private boolean enabled = true;
    private String adType;
    /**
     * setImageLoader stores into this field, and getAdViewOptions returns it.
     */
    private MatrixNativeAdViewListener adViewOptions;
    private MatrixNativeAd.Builder nativeAdBuilder;
    private MatrixAd.Builder interstitialBuilder;
    private int style;
    private int appIconRes;
    private CharSequence appName;
    private boolean shimmerEnabled = true;
    private int countdownSeconds = 5;
    /**
     * setCloseMode replaces this default and, unlike the other setters, returns nothing, so it
     * cannot be chained.
     */
    private String closeMode = "show_close";
    private Intent nextIntent;
    private Class<?> nextActivity;
    /**
     * Each event goes to Logcat at debug level under the tag "SplashAd".
     */
    private final Logger logger = event -> Log.d("SplashAd", event);

    public SplashAdConfig setAdType(String type) {
        adType = type;
        return this;
    }

    public SplashAdConfig setImageLoader(MatrixNativeAdViewListener imageLoader) {
        adViewOptions = imageLoader;
        return this;
    }

    public SplashAdConfig setNativeAdOption(MatrixNativeAd.Builder builder) {
        nativeAdBuilder = builder;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAdType() {
        return adType;
    }

    public Logger getLogger() {
        return logger;
    }

    public MatrixAd.Builder getInterstitialBuilder() {
        return interstitialBuilder;
    }

    public MatrixNativeAd.Builder getNativeAdBuilder() {
        return nativeAdBuilder;
    }

    public MatrixNativeAdViewListener getAdViewOptions() {
        return adViewOptions;
    }

    public int getStyle() {
        return style;
    }

    /**
     * Package-private: ObSplashActivity sets it from the splash config's splashStyle.
     */
    SplashAdConfig setStyle(int splashStyle) {
        style = splashStyle;
        return this;
    }

    public int getAppIconRes() {
        return appIconRes;
    }

    SplashAdConfig setAppIconRes(int iconRes) {
        appIconRes = iconRes;
        return this;
    }

    public CharSequence getAppName() {
        return appName;
    }

    SplashAdConfig setAppName(CharSequence name) {
        appName = name;
        return this;
    }

    public boolean isShimmerEnabled() {
        return shimmerEnabled;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public void setCloseMode(String mode) {
        closeMode = mode;
    }

    public String getCloseMode() {
        return closeMode;
    }

    public Intent getNextIntent() {
        return nextIntent;
    }

    public Class<?> getNextActivity() {
        return nextActivity;
    }

    /**
     * Public, but ObSplashActivity overwrites it with the splash config's next activity before the
     * ad controller is built.
     */
    public SplashAdConfig setNextActivity(Class<?> activity) {
        nextActivity = activity;
        return this;
    }

    /**
     * Has one method, so a lambda can implement it, as the logger field does.
     */
    public interface Logger {
        void log(String event);
    }
}
