/*
 * Registers one repeating ELAPSED_REALTIME_WAKEUP alarm that starts serviceClass first after one
 * interval and then once every interval.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts a service again every given number of seconds through a repeating alarm.
 */
public class DaemonScheduler {
    public static void schedule(Context context, Class<?> serviceClass, int seconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // Request code 0 with the same service intent yields the same PendingIntent, so a later
        // call for that service replaces the earlier alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, serviceClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The long literal keeps large second counts from overflowing int; 60 seconds gives 60000
        // ms.
        long interval = seconds * 1000L;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                interval, pendingIntent);
    }
}
