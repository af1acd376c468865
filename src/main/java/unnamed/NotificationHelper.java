package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import valvinex.applocker.R;
import valvinex.applocker.ThemeActivityAppLock;
import valvinex.applocker.features.intruder.IntruderSetupActivityAppLock;

/**
 * Notification channels of the app locker and its notices. Channel "<pkg>.1000" carries the lock
 * service's foreground notification, "<pkg>.1001" the notices.
 */
public class NotificationHelper {
    private static final int ID_NEW_THEME = 1001;
    private static final int ID_CLEANER_EXPIRED = 1002;
    private static final int ID_INTRUDER_EXPIRED = 1004;

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(context.getPackageName() + ".1000",
                context.getString(R.string.notification_channel_service), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel(context.getPackageName() + ".1001",
                context.getString(R.string.notification_channel_notice), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void notifyNewTheme(Context context) {
        notify(context, ID_NEW_THEME, new Intent(context, ThemeActivityAppLock.class),
                R.string.notification_new_theme_title, R.string.notification_new_theme_text);
    }

    public static void notifyCleanerExpired(Context context) {
        // Named by class so the app locker does not compile against the message-security module.
        Intent intent = new Intent().setClassName(context,
                "valvinex.messagesecurity.notificationhide.notificationhide.NmNotificationHideActivity");
        notify(context, ID_CLEANER_EXPIRED, intent,
                R.string.notification_cleaner_title, R.string.notification_cleaner_text);
    }

    public static void notifyIntruderExpired(Context context) {
        notify(context, ID_INTRUDER_EXPIRED, new Intent(context, IntruderSetupActivityAppLock.class),
                R.string.notification_intruder_title, R.string.notification_intruder_text);
    }

    private static void notify(Context context, int id, Intent intent, int title, int text) {
        init(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName() + ".1001")
                .setSmallIcon(R.drawable.ic_foreground_noti)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
