/*
 * Static helpers shared by the message-security tests. They expose the Robolectric application,
 * install a fake launchable app with a label and an icon, switch notification-listener access
 * through the secure setting, build posted StatusBarNotifications with a chosen package, title,
 * flags and time, and poll until background work has reached the main thread. Each helper works on
 * the same application instance, so its effects are seen by the service under test.
 */
package valvinex.messagesecurity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

import valvinex.messagesecurity.features.NotifyService;

/** Shared set-up for the message-security tests: other apps, notification access, posted notifications. */
public class MsTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void installLauncherApp(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the app a label without needing string resources.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        // An activity with a MAIN/LAUNCHER filter makes the package show up in queries for
        // launchable apps.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    public static void grantNotificationAccess() {
        // Grants access by listing NotifyService's flattened component name as the only enabled
        // listener.
        setNotificationAccess(new ComponentName(app(), NotifyService.class).flattenToString());
    }

    /** "" as on a device where no listener is allowed (the compat library caches the last value it read). */
    public static void setNotificationAccess(String listeners) {
        // The same secure setting the framework uses for enabled notification listeners; the
        // string replaces the whole list.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", listeners);
    }

    public static StatusBarNotification posted(String pkg, CharSequence title, int flags, long when) {
        // The small icon is needed for the notification to be valid. The content intent targets
        // pkg and is built with FLAG_IMMUTABLE, as newer Android versions require a mutability
        // flag.
        Notification n = new Notification.Builder(app(), "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText("hello").setWhen(when)
                .setContentIntent(PendingIntent.getActivity(app(), 0, new Intent(Intent.ACTION_VIEW).setPackage(pkg), PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Flags are OR-ed onto the built notification, so callers can add FLAG_ONGOING_EVENT
        // without losing the builder's own flags.
        n.flags |= flags;
        // Every notification uses id 1 and a null tag, and its post time equals when, so tests
        // tell notifications apart by package, title and time.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, when);
    }

    /** Lets background tasks finish and their results reach the main thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, 10 ms apart (about 3 s in all), idling the main looper each round
        // so results posted there land.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the polling rounds.
        assertTrue(done.getAsBoolean());
    }
}
