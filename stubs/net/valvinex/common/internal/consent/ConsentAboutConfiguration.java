package net.valvinex.common.internal.consent;

import android.app.Activity;

/**
 * Stand-in for the maker's consent SDK: the app's about screen and its analytics.
 */
public class ConsentAboutConfiguration {
    public Class<? extends Activity> activity;
    public ConsentFirebaseAnalytics analytics;

    public ConsentAboutConfiguration activity(Class<? extends Activity> aboutActivity) {
        activity = aboutActivity;
        return this;
    }

    public ConsentAboutConfiguration analytics(ConsentFirebaseAnalytics consentAnalytics) {
        analytics = consentAnalytics;
        return this;
    }
}
