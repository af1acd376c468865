/*
 * Checks the prompt shown for newly installed apps. With a LockService created, a package-added
 * broadcast starts PackageAddedActivity only for a fresh install with the pre-lock setting on. The
 * prompt's OK button adds the package to both the stored locked list and the running service's
 * list, while its "No" button adds nothing. install() is the shared driver: it broadcasts, runs
 * the main looper and returns the next activity the application started, or null.
 */
package valvinex.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valvinex.applocker.pref.Prefs;
import valvinex.applocker.services.LockService;

@RunWith(RobolectricTestRunner.class)
public class PackageAddedActivityTest {

    private static final String NEW_APP = "com.example.newapp";

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent install(boolean replacing) {
        // The data URI carries the package name after the package: scheme. EXTRA_REPLACING true
        // marks the broadcast as an update rather than a first install.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NEW_APP));
        added.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(added);
        // Receivers run on the main looper, so idling it is what lets the broadcast reach them
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** With "lock newly installed apps" on, an install opens the prompt; OK locks the app. */
    @Test
    public void installOpensThePromptAndOkLocksTheApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = NEW_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = NEW_APP;
        info.applicationInfo.nonLocalizedLabel = "New App";
        // The shadow package manager must know the package, its label and an icon. The notice then
        // reads "New App " followed by the notice string.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(NEW_APP, new ColorDrawable(Color.BLUE));
        Prefs.setPreLockInstallApp(app, true);
        // The service is created before the broadcast and stopped in the finally block, so its
        // monitoring ends even when an assertion fails.
        LockService service = Robolectric.buildService(LockService.class).create().get();
        try {
            Intent prompt = install(false);
            assertEquals(PackageAddedActivity.class.getName(), prompt.getComponent().getClassName());
            PackageAddedActivity activity = Robolectric.buildActivity(PackageAddedActivity.class, prompt).setup().get();
            assertEquals("New App " + activity.getString(R.string.app_added_notice),
                    ((TextView) activity.findViewById(R.id.tv_notice)).getText().toString());
            activity.findViewById(R.id.tv_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            assertTrue(Prefs.lockedApps(app).contains(NEW_APP));
            // The running service's in-memory list is checked apart from Prefs, showing the lock
            // reaches the live service too.
            assertTrue(service.lockedApps.contains(NEW_APP));
        } finally {
            service.stopMonitor();
        }
    }

    @Test
    public void noPromptForAnUpdateOrWithTheSettingOff() {
        Prefs.setPreLockInstallApp(app, true);
        LockService service = Robolectric.buildService(LockService.class).create().get();
        try {
            // An update (replacing true) gets no prompt even with the setting on. Then, with the
            // setting off, a fresh install gets none either.
            assertNull(install(true));
            Prefs.setPreLockInstallApp(app, false);
            assertNull(install(false));
            // "No" closes the prompt and locks nothing.
            Intent prompt = new Intent(app, PackageAddedActivity.class).putExtra("intent_extra_package", NEW_APP);
            PackageAddedActivity activity = Robolectric.buildActivity(PackageAddedActivity.class, prompt).setup().get();
            activity.findViewById(R.id.tv_no).performClick();
            assertTrue(activity.isFinishing());
            assertFalse(Prefs.lockedApps(app).contains(NEW_APP));
        } finally {
            service.stopMonitor();
        }
    }
}
