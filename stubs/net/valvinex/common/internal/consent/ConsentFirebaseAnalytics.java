package net.valvinex.common.internal.consent;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Stand-in for the maker's consent SDK: logs the about screen's clicks to analytics.
 */
public class ConsentFirebaseAnalytics {
    private final FirebaseAnalytics analytics;

    public ConsentFirebaseAnalytics(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    void log(String event) {
        analytics.logEvent(event, null);
    }
}
