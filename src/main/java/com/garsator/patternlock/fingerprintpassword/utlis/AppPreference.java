/*
 * Stores on/off flags in the app's default SharedPreferences through a single shared instance.
 * init builds it, and getInstance returns null until then. Each setter writes through one reused
 * editor and calls apply, so the new value shows at once in memory while the disk write happens in
 * the background. Getters read straight from the preferences with a default for a missing key.
 */
package com.garsator.patternlock.fingerprintpassword.utlis;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreference {
    /**
     * Key names; "clear_notifi" and "is_rated" are written inline instead.
     */
    private static final String K_NOTIFY_CLEANER_NOTI = "k_notify_cleaner_noti";
    private static final String K_MESSAGE_SECURITY_NOTI = "k_message_security_noti";
    private static final String K_IS_FIRST_APP = "k_is_first_app";
    private static final String K_FIRST_UPDATE_THEME = "k_first_update_theme";

    public SharedPreferences appPref;
    /**
     * Reused by every setter, and each put is applied at once, so nothing stays pending between
     * calls.
     */
    public SharedPreferences.Editor editor;

    public static AppPreference instance;

    public AppPreference(Context context) {
        appPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = appPref.edit();
    }

    public static void init(Context context) {
        // The first context given wins, and later calls do nothing.
        if (instance == null) {
            instance = new AppPreference(context);
        }
    }

    public static AppPreference getInstance() {
        return instance;
    }


    public void setClearNotifi(boolean isOn) {
        editor.putBoolean("clear_notifi", isOn).apply();
    }

    public boolean isClearNotifi() {
        return appPref.getBoolean("clear_notifi", false);
    }

    public void setNotifyCleanerNoti(boolean isOn) {
        editor.putBoolean(K_NOTIFY_CLEANER_NOTI, isOn).apply();
    }

    public boolean isNotifyCleanerNoti() {
        return appPref.getBoolean(K_NOTIFY_CLEANER_NOTI, false);
    }

    public void setMessageSecurityNoti(boolean isOn) {
        editor.putBoolean(K_MESSAGE_SECURITY_NOTI, isOn).apply();
    }

    public boolean isMessageSecurityNoti() {
        return appPref.getBoolean(K_MESSAGE_SECURITY_NOTI, false);
    }

    public void setFirstApp(boolean isFirst) {
        editor.putBoolean(K_IS_FIRST_APP, isFirst).apply();
    }

    public boolean isFirstApp() {
        // Defaults to true, so a fresh install counts as a first run until setFirstApp(false) is
        // stored.
        return appPref.getBoolean(K_IS_FIRST_APP, true);
    }

    /**
     * Always stores true, so once called, isFirstUpdateTheme stays true.
     */
    public void setFirstUpdateTheme() {
        editor.putBoolean(K_FIRST_UPDATE_THEME, true).apply();
    }

    public boolean isFirstUpdateTheme() {
        return appPref.getBoolean(K_FIRST_UPDATE_THEME, false);
    }

    public void setIsRated(boolean rated) {
        editor.putBoolean("is_rated", rated).apply();
    }

    public boolean isRated() {
        return appPref.getBoolean("is_rated", false);
    }
}
