/*
 * A chained builder whose package-private fields ObSplashActivity reads directly; each setter
 * returns this.
 */
package net.valvinex.support.ui;

/**
 * What the splash shows and where it goes next.
 */
public class ObSplashConfig {
    int appIcon;
    int splashStyle;
    /**
     * Milliseconds the splash waits before it opens the next screen or asks for the ad; 0 if never
     * set.
     */
    int animationDuration;
    /**
     * Non-null defaults, so apply works when nothing is set: the size stays as it is and caps are
     * off.
     */
    TextConfig appSloganConfig = new TextConfig();
    TextConfig buttonAcceptConfig = new TextConfig();
    Class<?> nextActivity;

    public ObSplashConfig setAppIcon(int iconRes) {
        appIcon = iconRes;
        return this;
    }

    public ObSplashConfig setSplashStyle(int style) {
        splashStyle = style;
        return this;
    }

    public ObSplashConfig setAnimationDuration(int durationMillis) {
        animationDuration = durationMillis;
        return this;
    }

    public ObSplashConfig setAppSloganConfig(TextConfig config) {
        appSloganConfig = config;
        return this;
    }

    public ObSplashConfig setButtonAcceptConfig(TextConfig config) {
        buttonAcceptConfig = config;
        return this;
    }

    public ObSplashConfig setNextActivity(Class<?> activity) {
        nextActivity = activity;
        return this;
    }
}
