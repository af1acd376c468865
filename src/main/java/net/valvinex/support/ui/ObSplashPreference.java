/*
 * Stores one consent flag in private shared preferences; once set, nothing here clears it.
 */
package net.valvinex.support.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the user accepted the terms and privacy policy on the splash (file "ob_splash").
 */
public class ObSplashPreference {
    private final SharedPreferences preferences;

    public ObSplashPreference(Context context) {
        preferences = context.getSharedPreferences("ob_splash", Context.MODE_PRIVATE);
    }

    public boolean isAcceptPolicy() {
        // False until the user accepts, so a fresh install shows the consent.
        return preferences.getBoolean("accept_policy", false);
    }

    public void setAcceptPolicy() {
        // apply writes to disk in the background, but the new value reads back at once.
        preferences.edit().putBoolean("accept_policy", true).apply();
    }
}
