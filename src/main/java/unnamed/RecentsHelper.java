package unnamed;

import valvinex.applocker.AppLockManager;
import valvinex.applocker.pref.Prefs;

/**
 * Whether the app was locked in the recents list. No system API tells it, so this is the flag
 * LockedInRecentsActivityAppLock stores when the user has been to the recents screen.
 */
public class RecentsHelper {

    public static boolean isRecentsLocked() {
        return AppLockManager.instance != null
                && Prefs.getPreLockedRecent(AppLockManager.instance.mContext);
    }
}
