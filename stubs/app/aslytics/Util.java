package app.aslytics;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the analytics SDK's helper: the app's version name from the package manager.
 */
public final class Util {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
