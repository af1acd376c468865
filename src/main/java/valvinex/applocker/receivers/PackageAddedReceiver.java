package valvinex.applocker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import valvinex.applocker.PackageAddedActivity;
import valvinex.applocker.pref.Prefs;

/**
 * Registered by LockService: when "lock newly installed apps" is on, a newly installed package
 * (not an update) opens PackageAddedActivity, which asks whether to lock it.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                || !Prefs.getPreLockInstallApp(context)) {
            return;
        }
        Intent prompt = new Intent(context, PackageAddedActivity.class);
        prompt.putExtra("intent_extra_package", intent.getData().getSchemeSpecificPart());
        prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(prompt);
    }
}
