/*
 * Robolectric test of PermitDialog as built by AppLockManager. The dialog shows a row only for
 * each permission still missing and reports overall success through checkSelfPermission. Turning
 * the usage switch on opens the system setting with the guide started after it. Once the app-op is
 * granted and main-looper time passes, the dialog opens the main app-lock activity and locks its
 * switch in the checked state. The manager is a static singleton and is cleared after each test.
 */
package valvinex.applocker.popups;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import valvinex.applocker.AppLockManager;
import valvinex.applocker.PermissionListGuideActivity;

@RunWith(RobolectricTestRunner.class)
public class PermitDialogTest {

    @After
    public void tearDown() {
        // The static manager was built against this test's activity; clearing it makes the next
        // test build its own manager instead of reusing this one.
        AppLockManager.instance = null;
    }

    /**
     * Sets the usage-stats app-op for this process's uid and package, which is the state the
     * dialog's permission check reads.
     */
    private void setUsage(AppCompatActivity activity, int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void rowsFollowTheRealStateAndTheSwitchOpensSettingAndGuide() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Overlay is granted and usage is refused, so only the usage row is shown and the overall
        // check is false.
        ShadowSettings.setCanDrawOverlays(true);
        setUsage(activity, AppOpsManager.MODE_IGNORED);

        PermitDialog dialog = AppLockManager.instance(activity).initPermitDialog(activity);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.llUsage.getVisibility());
        assertEquals(View.GONE, dialog.llOverdraw.getVisibility());
        assertFalse(dialog.checkSelfPermission());

        dialog.scAppUsage.setChecked(true);
        // The guide opens on top of the system setting.
        assertEquals(PermissionListGuideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Both intents started by the switch are consumed here, so the next read below sees only
        // what starts after the grant.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Nothing else tells the dialog the grant happened; only the 400 ms of main-looper time
        // below lets its delayed check see the new mode and start the main activity.
        setUsage(activity, AppOpsManager.MODE_ALLOWED);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppLockManager.instance(activity).getActivityMainAppLock().getName(), main.getComponent().getClassName());
        assertTrue(dialog.checkSelfPermission());
        assertTrue(dialog.scAppUsage.isChecked());
        // Once granted, the switch stays checked and can no longer be changed.
        assertFalse(dialog.scAppUsage.isEnabled());
        // With every permission held, initPermitDialog returns null instead of a dialog.
        assertNull(AppLockManager.instance(activity).initPermitDialog(activity));
    }
}
