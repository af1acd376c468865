/*
 * Reads and writes the message security settings, all kept under the preferences name PREFS_NAME.
 * The message security and intruder flags and the notify-app string go through
 * MultiProcessSPMessageSecurity. The preview flag, the locked app set and the expiry timestamp go
 * through the ordinary Context SharedPreferences of the same name. Each call opens the store
 * again, nothing is cached in this class, and every write ends with apply().
 */
package valvinex.messagesecurity.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import valvinex.messagesecurity.pref.core.process.MultiProcessSPMessageSecurity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PrefsMesageSecurity {

    private static final String KEY_MESSAGE_SECURITY = "pre_enable_message_security";
    private static final String KEY_INTRUDER = "pre_enable_intruder";
    private static final String KEY_HIDE_MESSAGE_PREVIEW = "pre_hide_message_preview";
    private static final String NOTIFI_LOCKED_APPS = "notifi_locked_apps";

    public static final String KEY_NOTIFY_MSG_EXPIRED = "notify_msg_expired";

    private static final String PREFS_NAME = "sharedPreferencesMessageSecurity2";

    public PrefsMesageSecurity() {
    }

    public static boolean isAvailable(Context context) {
        // Returns true for every context; the argument is not read.
        return true;
    }

    public static void enabledNotificationCleaner(Context context, boolean enabled) {
        // Writes KEY_MESSAGE_SECURITY, the same key that isEnabledNotificationCleaner reads with a
        // default of false.
        new MultiProcessSPMessageSecurity(context, PREFS_NAME).edit().putBoolean(KEY_MESSAGE_SECURITY, enabled).apply();
    }

    public static boolean isEnabledNotificationCleaner(Context context) {
        return new MultiProcessSPMessageSecurity(context, PREFS_NAME).getBoolean(KEY_MESSAGE_SECURITY, false);
    }

    public static void enabledDetectingIntruder(Context context, boolean enabled) {
        new MultiProcessSPMessageSecurity(context, PREFS_NAME).edit().putBoolean(KEY_INTRUDER, enabled).apply();
    }

    public static boolean isEnabledDetectingIntruder(Context context) {
        return new MultiProcessSPMessageSecurity(context, PREFS_NAME).getBoolean(KEY_INTRUDER, false);
    }

    public static void enabledHideMessagePreview(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_HIDE_MESSAGE_PREVIEW, enabled).apply();
    }

    public static boolean isEnabledMessagePreview(Context context) {
        // Reads KEY_HIDE_MESSAGE_PREVIEW, the key that enabledHideMessagePreview writes, and
        // yields true when that key has never been written.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_HIDE_MESSAGE_PREVIEW, true);
    }

    public static HashSet<String> getLockedApps(Context context) {
        String apps = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(NOTIFI_LOCKED_APPS, "");
        HashSet<String> packages = new HashSet<>();
        if (TextUtils.isEmpty(apps)) {
            return packages;
        }
        // The stored string is package names joined by semicolons; for example "a.b;c.d" yields
        // the set {a.b, c.d}. An empty or missing value returns the empty set above.
        packages.addAll(Arrays.asList(apps.split(";")));
        return packages;
    }

    public static void setLockedApps(Context context, Set<String> packages) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        int size = 0;
        if (packages != null && packages.size() > 0) {
            // Joins the packages with one semicolon between each pair, in the set's iteration
            // order. size only suppresses the separator before the first name. A null or empty set
            // stores an empty string, which getLockedApps reads back as an empty set.
            StringBuilder sb = new StringBuilder();
            Iterator<String> it = packages.iterator();
            while (it.hasNext()) {
                if (size > 0) {
                    sb.append(";");
                }
                sb.append(it.next());
                size++;
            }
            editor.putString(NOTIFI_LOCKED_APPS, sb.toString());
        } else {
            editor.putString(NOTIFI_LOCKED_APPS, "");
        }
        editor.apply();
    }

    /**
     * Stamps the current time. getNotifyMsgExpired compares against it with a strict greater-than,
     * so for a stamp at time T a check at T plus 25 hours is true and a check exactly 24 hours
     * later is false.
     */
    public static void updateNotifyMsgExpired(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_NOTIFY_MSG_EXPIRED, System.currentTimeMillis());
        editor.apply();
    }

    // True once more than a day has passed since the last update
    public static boolean getNotifyMsgExpired(Context context) {
        // If no update was ever stored, the default 0 makes this true.
        return System.currentTimeMillis() - context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(KEY_NOTIFY_MSG_EXPIRED, 0) > DateUtils.DAY_IN_MILLIS;
    }

    public static void setStringAppNotify(Context context, String stringAppNotify) {
        // The value is stored under the literal key k_notify_cleaner_app in the multi-process
        // store; getStringAppNotify reads the same key and returns an empty string if it was never
        // set.
        new MultiProcessSPMessageSecurity(context, PREFS_NAME).edit().putString("k_notify_cleaner_app", stringAppNotify).apply();
    }

    public static String getStringAppNotify(Context context) {
        return new MultiProcessSPMessageSecurity(context, PREFS_NAME).getString("k_notify_cleaner_app", "");
    }
}
