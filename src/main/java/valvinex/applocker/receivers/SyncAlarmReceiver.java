package valvinex.applocker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import valvinex.applocker.services.LockService;

/**
 * The keep-alive alarm below Android 5: starts the lock service again if it was killed.
 */
public class SyncAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context.getApplicationContext(), LockService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
