/*
 * Static helpers that read and write the app locker's settings as key/value pairs in two
 * preference files, "appLocker" and "appLocker2". Each value is reached either through a
 * MultiProcessSharedPreferences built fresh on every call or through Context.getSharedPreferences
 * with MODE_PRIVATE, and each getter and its setter use the same kind of accessor for the same
 * file. No state is held in the class: every call opens its store again, so there is no setup
 * order. Getters return a fixed default when a key has never been written. Two time stamps let
 * callers limit a notification to one per day.
 */
package valvinex.applocker.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import valvinex.applocker.pref.core.process.MultiProcessSharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The class has only static members, so callers pass a Context on every call and nothing is cached
 * between calls.
 */
public class Prefs {
    /**
     * Key for the time stamp written by updateNotifyIntruderExpired and compared by
     * setNotifyIntruderExpired; public, so other code can refer to the same key in "appLocker2".
     */
    public static final String KEY_NOTIFY_INTRUDER_EXPIRED = "notify_intruder_expired";
    /**
     * Key for the time stamp written by updateNotifyMsgExpired and compared by
     * getNotifyMsgExpired.
     */
    public static final String KEY_NOTIFY_MSG_EXPIRED = "notify_msg_expired";

    /**
     * Writes the same key and file that isEnabledDetectingIntruder reads. Until this is first
     * called, that getter returns its default of false.
     */
    public static void enabledDetectingIntruder(Context context, boolean enabled) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker2");
        targetPref.edit().putBoolean("pre_enable_intruder", enabled).apply();
    }

    /**
     * Pairs with isEnabledFingerprint. Its getter defaults to true, so fingerprint counts as
     * enabled until false is written here.
     */
    public static void enabledFingerPrint(Context context, boolean enabled) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putBoolean("pre_enable_fingerprint", enabled).apply();
    }

    public static void enabledLockscreen(Context context, boolean enabled) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putBoolean("preferences_enable_lockscreen", enabled).apply();
    }

    public static void enabledPasswordOnLockscreen(Context context, boolean enabled) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putBoolean("pre_lockscreen_password", enabled).apply();
    }

    public static boolean enabledVibrate(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getBoolean("preferences_vibrate", false);
    }

    /**
     * Reads the plain "appLocker2" file rather than the multi-process wrapper, matching
     * setAutoRunPermission. The key should stay on this accessor in both methods.
     */
    public static boolean getAutoRunPermission(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        return targetPref.getBoolean("preferences_permit_autoRun", false);
    }

    public static int getLastThemeCount(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker", Context.MODE_PRIVATE);
        return targetPref.getInt("preferences_last_theme_count", 0);
    }

    /**
     * Pairs with setLockDelay. When nothing is stored the default is computed as 60 * 1000, which
     * is 60,000.
     */
    public static long getLockDelay(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getLong("pre_lockDelay", 60 * 1000);
    }

    /**
     * Returns true when the last stamp from updateNotifyMsgExpired is more than a day old. If no
     * stamp was ever written, the stored 0 makes the difference equal to the current epoch time,
     * so the first call returns true.
     */
    public static boolean getNotifyMsgExpired(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        long lastTimeInMil = targetPref.getLong(KEY_NOTIFY_MSG_EXPIRED, 0);
        // 24 * 60 * 60 * 1000 is 86,400,000, which fits in an int. For example, a stamp written
        // 3,600,000 ms ago gives false, and one written 90,000,000 ms ago gives true.
        return (System.currentTimeMillis() - lastTimeInMil) > 24 * 60 * 60 * 1000 ;
    }

    public static long getPreBillingCheck(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        return targetPref.getLong("pre_billing_check", 0);
    }

    public static int getPreClickPhAdc(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        return targetPref.getInt("pre_click_phAd_c", 0);
    }

    /**
     * Pairs with setPreIntruderCount and defaults to 2 when nothing has been stored.
     */
    public static int getPreIntruderCount(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker2");
        return targetPref.getInt("pre_intruder_count", 2);
    }

    public static boolean getPreLSwPIndicator(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker", Context.MODE_PRIVATE);
        return targetPref.getBoolean("pre_LS_wP_indicator", false);
    }

    /**
     * Defaults to true, so this flag is on until setPreLockInstallApp stores false.
     */
    public static boolean getPreLockInstallApp(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getBoolean("pre_lock_install_app", true);
    }

    public static boolean getPreLockedRecent(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        return targetPref.getBoolean("pre_locked_recent" , false);
    }

    public static long getSyncTime(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        return targetPref.getLong("pre_async_time", 0);
    }

    /**
     * The pattern theme defaults to 2, while the pin theme read by getThemePinId defaults to 0.
     */
    public static int getThemePatternId(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getInt("preferences_theme_pattern_id", 2);
    }

    public static int getThemePinId(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getInt("preferences_theme_pin_id", 0);
    }

    public static int getWallpaperIndex(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker", Context.MODE_PRIVATE);
        return targetPref.getInt("pre_lockScreen_wallpaper_index", 0);
    }

    /**
     * Ignores its Context and reads no preference, so the result is always true.
     */
    public static boolean isAlwaysAllowed(Context context) {
        return true;
    }

    public static boolean isDeviceError(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getBoolean("pre_device_error", false);
    }

    public static boolean isEnabledDetectingIntruder(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker2");
        return targetPref.getBoolean("pre_enable_intruder", false);
    }

    public static boolean isEnabledFingerprint(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getBoolean("pre_enable_fingerprint", true);
    }

    public static boolean isEnabledLockscreen(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getBoolean("preferences_enable_lockscreen", false);
    }

    public static boolean isEnabledNotificationCleaner(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker2");
        return targetPref.getBoolean("pre_enable_message_security", false);
    }

    public static boolean isEnabledPasswordOnLockscreen(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getBoolean("pre_lockscreen_password", false);
    }

    public static boolean isEnabledRandomKeyboard(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getBoolean("pre_random_keyboard", false);
    }

    public static boolean isHideSettingAction(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getBoolean("preferences_is_hide_action_setting", false);
    }

    public static boolean isInStealthMode(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getBoolean("preferences_InStealthMode", false);
    }

    /**
     * Stored under "pre_lockMode". This is a different key from the one read by lockType, although
     * both live in "appLocker".
     */
    public static int lockMode(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getInt("pre_lockMode", 0);
    }

    /**
     * Reads "pre_lockMode_pin_pattern", which setLockType writes, and returns 1 when nothing is
     * stored.
     */
    public static int lockType(Context context) {
        try {
            MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
            return targetPref.getInt("pre_lockMode_pin_pattern", 1);
        } catch (Exception e){
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Decodes the string built by setLockedApps back into a set. Because a HashSet is returned,
     * duplicates and order from the stored string are not kept.
     */
    public static HashSet<String> lockedApps(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        String appString = targetPref.getString("pre_lockedApps", "");
        HashSet<String> appsSet = new HashSet<>();
        // The empty check matters: "".split(";") yields one empty string, which would otherwise
        // put "" into the set. An empty or missing value gives an empty set.
        if (TextUtils.isEmpty(appString))
            return appsSet;
        // For example, "com.a;com.b" splits into {"com.a", "com.b"}. Java's split drops trailing
        // empty pieces, so "com.a;" also yields just {"com.a"}.
        appsSet.addAll(Arrays.asList(appString.split(";")));
        return appsSet;
    }

    public static String luckyNumber(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker2");
        return targetPref.getString("pre_lucky_num", "");
    }

    /**
     * Uses the same ";"-joined format as lockedApps, but reads "notifi_locked_apps" from the plain
     * "appLocker2" file.
     */
    public static HashSet<String> getNotifiedLockedApps(Context context){
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        String appString = targetPref.getString("notifi_locked_apps", "");
        HashSet<String> appsSet = new HashSet<>();
        if (TextUtils.isEmpty(appString))
            return appsSet;
        appsSet.addAll(Arrays.asList(appString.split(";")));
        return appsSet;
    }

    /**
     * Returns exactly the string last passed to setPatternPassword, or an empty string if nothing
     * has been stored.
     */
    public static String patternPassword(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getString("pre_lock_pattern_password", "");
    }

    /**
     * Returns exactly the string last passed to setPinPassword, or an empty string if nothing has
     * been stored.
     */
    public static String pinPassword(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        return targetPref.getString("pre_lock_pin_password", "");
    }

    /**
     * Writes through the plain accessor to match getAutoRunPermission.
     */
    public static void setAutoRunPermission(Context context, boolean granted){
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = targetPref.edit();
        editor.putBoolean("preferences_permit_autoRun", granted);
        // apply() updates the in-memory SharedPreferences at once and saves to disk in the
        // background, so a read in the same process right after this sees the new value.
        editor.apply();
    }

    /**
     * Sets the flag only to true. No method here writes false, so once set, isDeviceError keeps
     * returning true.
     */
    public static void setDeviceError(Context context) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putBoolean("pre_device_error", true).apply();
    }

    public static void setEnabledRandomKeyboard(Context context, boolean enabled) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putBoolean("pre_random_keyboard", enabled).apply();
    }

    public static void setEnabledVibrate(Context context, boolean flag) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putBoolean("preferences_vibrate", flag).apply();
    }

    public static void setHideSettingAction(Context context, boolean flag) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putBoolean("preferences_is_hide_action_setting", flag).apply();
    }

    public static void setInStealthMode(Context context, boolean flag) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putBoolean("preferences_InStealthMode", flag).apply();
    }

    public static void setLastThemeCount(Context context, int count){
        SharedPreferences targetPref = context.getSharedPreferences("appLocker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = targetPref.edit();
        editor.putInt("preferences_last_theme_count", count);
        editor.apply();
    }

    public static void setLockDelay(Context context, long delay) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putLong("pre_lockDelay", delay).apply();
    }

    public static void setLockMode(Context context, int mode) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putInt("pre_lockMode", mode).apply();
    }

    public static void setLockType(Context context, int type) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putInt("pre_lockMode_pin_pattern", type).apply();
    }

    /**
     * Encodes the set as one ";"-joined string under "pre_lockedApps" so that lockedApps can split
     * it back. A package name containing ";" would therefore come back as several entries.
     */
    public static void setLockedApps(Context context, Set<String> pkgSet) {
        SharedPreferences.Editor editor = new MultiProcessSharedPreferences(context, "appLocker").edit();
        // A null or empty set follows the else branch and stores "", which lockedApps reads back
        // as an empty set.
        if (pkgSet != null && pkgSet.size() > 0) {
            int i = 0;
            StringBuilder sb = new StringBuilder();
            for (String pkg : pkgSet) {
                // The counter puts a separator only before the second and later names. For
                // example, {"com.a", "com.b"} becomes "com.a;com.b", in the set's iteration order,
                // with no leading or trailing ";".
                if (i > 0)
                    sb.append(";");

                sb.append(pkg);
                i++;
            }
            editor.putString("pre_lockedApps", sb.toString());
        } else {
            // The empty string is stored rather than the key being removed, so the key always
            // exists once this method has run.
            editor.putString("pre_lockedApps", "");
        }
        editor.apply();
    }

    public static void setLuckyNumber(Context context, String number) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker2");
        targetPref.edit().putString("pre_lucky_num", number).apply();
    }

    /**
     * Only reads: it returns true when the stamp last written by updateNotifyIntruderExpired is
     * more than 86,400,000 ms old, or when no stamp exists (default 0). It stores nothing itself,
     * so callers must call updateNotifyIntruderExpired to start a new day-long window.
     */
    public static boolean setNotifyIntruderExpired(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        long lastTimeInMil = targetPref.getLong(KEY_NOTIFY_INTRUDER_EXPIRED, 0);
        // Uses the same day-length comparison as getNotifyMsgExpired, but against the intruder
        // stamp.
        return (System.currentTimeMillis() - lastTimeInMil) > 24 * 60 * 60 * 1000;
    }

    public static void setPatternPassword(Context context, String pattern) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putString("pre_lock_pattern_password", pattern).apply();
    }

    public static void setPinPassword(Context context, String pin) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putString("pre_lock_pin_password", pin).apply();
    }

    public static void setPreBillingCheck(Context context, long time){
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = targetPref.edit();
        editor.putLong("pre_billing_check", time);
        editor.apply();
    }

    public static void setPreIntruderCount(Context context, int count) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker2");
        targetPref.edit().putInt("pre_intruder_count", count).apply();
    }

    public static void setPreLSwPIndicator(Context context, boolean enabled) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker", Context.MODE_PRIVATE);
        targetPref.edit().putBoolean("pre_LS_wP_indicator", enabled).apply();
    }

    public static void setPreLockInstallApp(Context context, boolean enabled) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putBoolean("pre_lock_install_app", enabled).apply();
    }

    public static void setPreLockScreenWallpaperIndex(Context context, int index ) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = targetPref.edit();
        editor.putInt("pre_lockScreen_wallpaper_index", index);
        editor.apply();
    }

    public static void setPreLockedRecent(Context context, boolean isLocked){
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = targetPref.edit();
        editor.putBoolean("pre_locked_recent", isLocked);
        editor.apply();
    }

    /**
     * Writes "preferenceStartCount" in the plain "appLocker" file, which startCount reads back
     * with a default of 0.
     */
    public static void setStartCount(Context context, int startCount) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = targetPref.edit();
        editor.putInt("preferenceStartCount", startCount);
        editor.apply();
    }

    public static void setThemePatternId(Context context, int themeId) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putInt("preferences_theme_pattern_id", themeId).apply();
    }

    public static void setThemePinId(Context context, int themeId) {
        MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
        targetPref.edit().putInt("preferences_theme_pin_id", themeId).apply();
    }

    /**
     * Stores the value that themeCount reads, under "preferences_theme_count_notify". This key is
     * separate from "preferences_last_theme_count", which setLastThemeCount uses.
     */
    public static void setTotalTheme(Context context, int count) {
        try {
            SharedPreferences.Editor editor = new MultiProcessSharedPreferences(context, "appLocker").edit();
            editor.putInt("preferences_theme_count_notify", count);
            editor.apply();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 until setStartCount has stored a value.
     */
    public static int startCount(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker", Context.MODE_PRIVATE);
        return targetPref.getInt("preferenceStartCount", 0);
    }

    /**
     * Stores the given value under "pre_async_time" for getSyncTime. The value is taken from the
     * caller as is, not from the clock.
     */
    public static void syncTime(Context context, long time){
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = targetPref.edit();
        editor.putLong("pre_async_time", time);
        editor.apply();
    }

    /**
     * Opening or reading the store is wrapped in a try block, like lockType.
     */
    public static int themeCount(Context context) {
        try {
            MultiProcessSharedPreferences targetPref = new MultiProcessSharedPreferences(context, "appLocker");
            return targetPref.getInt("preferences_theme_count_notify", 0);
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Stamps the current time so that setNotifyIntruderExpired returns false for the next
     * 86,400,000 ms.
     */
    public static void updateNotifyIntruderExpired(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = targetPref.edit();
        editor.putLong(KEY_NOTIFY_INTRUDER_EXPIRED, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Stamps the current time so that getNotifyMsgExpired returns false for the next 86,400,000
     * ms. Both stamps go through the plain "appLocker2" accessor, like their readers.
     */
    public static void updateNotifyMsgExpired(Context context) {
        SharedPreferences targetPref = context.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = targetPref.edit();
        editor.putLong(KEY_NOTIFY_MSG_EXPIRED, System.currentTimeMillis());
        editor.apply();
    }

}
