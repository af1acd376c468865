/*
 * Brings LockService back up and then stops itself. On Android O and later it first creates the
 * low-importance channel package + ".1003" and enters the foreground with id 11. It then starts
 * LockService with the boolean extra "RecoveryService", using startForegroundService on O and
 * later. LockService's own onCreate calls startForeground on N_MR1 and later, which meets the
 * foreground-start requirement.
 */
package valvinex.applocker.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import valvinex.applocker.R;

import androidx.core.app.NotificationCompat;

public class RecoveryService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final String channelId = getPackageName() + ".1003";

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // When no NotificationManager is available, the foreground step is skipped and the restart
        // still happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {

            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Applock recovery", NotificationManager.IMPORTANCE_LOW));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

            builder.setSmallIcon(R.drawable.ic_foreground_noti);
            builder.setContentTitle("Applock");
            builder.setContentText("Protect your privacy");
            builder.setPriority(NotificationCompat.PRIORITY_MIN);

            startForeground(11, builder.build());
        }

        Intent intent = new Intent(getApplicationContext(), LockService.class);
        intent.putExtra("RecoveryService", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        // Stops right after handing off, so this service never stays running.
        this.stopSelf();

    }

}
