/*
 * Wraps DevicePolicyManager around one fixed admin component: isAdminActive checks it,
 * activateAdmin sends the user to the system consent screen with an explanation string, and
 * deactivateAdmin drops the admin right directly.
 */
package unnamed;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import valvinex.applocker.R;

/**
 * Uninstall protection: the app as device administrator (LockDeviceAdminReceiver) cannot be
 * uninstalled until the user deactivates it.
 */
public class DeviceAdminHelper {

    public static ComponentName adminComponent(Context context) {
        return new ComponentName(context, LockDeviceAdminReceiver.class);
    }

    public static boolean isAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A missing policy service counts as not active.
        return dpm != null && dpm.isAdminActive(adminComponent(context));
    }

    /** Opens the system screen that asks the user to activate the administrator. */
    public static void activateAdmin(Activity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent(activity));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.dialog_active_msg));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deactivateAdmin(Activity activity) {
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Unlike activation, no user confirmation screen is shown here.
        if (dpm != null) {
            dpm.removeActiveAdmin(adminComponent(activity));
        }
    }
}
