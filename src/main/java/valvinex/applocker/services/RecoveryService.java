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

        final String CHANNEL_ID = getPackageName() + ".1003";

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {

            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Applock recovery", NotificationManager.IMPORTANCE_LOW));

            NotificationCompat.Builder ecmoNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

            ecmoNotificationBuilder.setSmallIcon(R.drawable.ic_foreground_noti);
            ecmoNotificationBuilder.setContentTitle("Applock");
            ecmoNotificationBuilder.setContentText((CharSequence) "Protect your privacy");
            ecmoNotificationBuilder.setPriority(-2);

            startForeground(11, ecmoNotificationBuilder.build());
        }

        Intent intent = new Intent(getApplicationContext(), LockService.class);
        intent.putExtra("RecoveryService", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        this.stopSelf();

    }

}
