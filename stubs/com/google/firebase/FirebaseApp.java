package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase: nothing leaves the device. Keeps the default app once initialised.
 */
public final class FirebaseApp {

    private static FirebaseApp defaultApp;
    private final FirebaseOptions options = new FirebaseOptions();

    /**
     * Never null here; Firebase returns null when no options are configured.
     */
    public static FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return defaultApp;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
