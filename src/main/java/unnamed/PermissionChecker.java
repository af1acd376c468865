package unnamed;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import valvinex.applocker.AppLockManager;
import valvinex.applocker.PermissionListGuideActivity;
import valvinex.applocker.R;
import valvinex.applocker.core.rom.PermissionTextGuideActivity;
import valvinex.applocker.pref.Prefs;

/**
 * The permissions the lock needs: usage access (to see the foreground app), drawing over other
 * apps (the overlay lock) and, on some phones, auto-run. Each request opens the system setting and
 * a guide on top of it.
 */
public class PermissionChecker {
    private static Rom rom;
    private static boolean romDetected;

    public static Rom getRom() {
        if (!romDetected) {
            rom = Rom.detect();
            romDetected = true;
        }
        return rom;
    }

    public static boolean isGranted() {
        return AppLockManager.instance != null && isGranted(AppLockManager.instance.mContext);
    }

    public static boolean isGranted(Context context) {
        return (!needsUsagePermission() || hasUsagePermission(context))
                && (!needsOverlayPermission(context) || hasOverlayPermission(context))
                && (!needsAutoRunPermission() || hasAutoRunPermission(context));
    }

    public static boolean needsUsagePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean needsOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean needsAutoRunPermission() {
        return getRom() != null;
    }

    public static boolean hasAutoRunPermission(Context context) {
        return Prefs.getAutoRunPermission(context);
    }

    public static void requestUsagePermission(Activity activity) {
        if (open(activity, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))) {
            activity.startActivity(new Intent(activity, PermissionListGuideActivity.class));
        }
    }

    public static void requestOverlayPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        if (open(activity, intent)) {
            showTextGuide(activity, R.string.guide_overlay);
        }
    }

    public static void requestAutoRunPermission(Activity activity) {
        Rom current = getRom();
        if (current != null && open(activity, current.getAutoRunIntent())) {
            // No system API reports this permission, so opening its screen counts as granting it.
            Prefs.setAutoRunPermission(activity, true);
            showTextGuide(activity, R.string.guide_auto_run);
        }
    }

    /** The guide animation ships in assets/recents (LockedInRecentsActivityAppLock plays it). */
    public static boolean hasRecentsAnimation() {
        return true;
    }

    public static String getRecentsAnimation() {
        return "recents/data.json";
    }

    private static boolean open(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void showTextGuide(Activity activity, int textResId) {
        Intent guide = new Intent(activity, PermissionTextGuideActivity.class);
        guide.putExtra("GuideText", textResId);
        activity.startActivity(guide);
    }
}
