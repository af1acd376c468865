package valvinex.applocker.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import valvinex.applocker.R;

/**
 * Below Android 7.1 both services go to the foreground with the same notification id; this one
 * then leaves, which takes the notification icon away while the lock service stays in the
 * foreground.
 */
public class EcmoService extends Service {
    public static void promoteToForeground(Service service) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, service.getPackageName() + ".1000");
        builder.setSmallIcon(R.drawable.ic_foreground_noti);
        builder.setContentTitle("Applock");
        builder.setContentText("Protect your privacy");
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        service.startForeground(1000, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        promoteToForeground(this);
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }
}
