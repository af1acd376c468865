/*
 * Tests the lock-screen settings screen together with a directly created LockService, with the
 * keyguard reported as secure. The password switch and the custom-wallpaper row stay disabled
 * until the lock-screen switch is on. Turning the lock screen on saves the setting, reaches the
 * running service and enables both controls. Turning it off also clears the password setting. The
 * system-settings row opens the screen for setting a new device password.
 */
package valvinex.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valvinex.applocker.pref.Prefs;
import valvinex.applocker.services.LockService;

@RunWith(RobolectricTestRunner.class)
public class LockScreenSettingActivityAppLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The lock screen switch reaches the service and frees the password switch. */
    @Test
    public void lockScreenSwitchReachesTheServiceAndGatesThePassword() {
        // The keyguard is reported secure before the screen is built, as the system-settings row's
        // visibility is checked against this state.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // The service is created so there is a running LockService whose lockscreenEnabled flag
        // the switch can change.
        LockService service = Robolectric.buildService(LockService.class).create().get();
        try {
            LockScreenSettingActivityAppLock activity =
                    Robolectric.buildActivity(LockScreenSettingActivityAppLock.class).setup().get();
            SwitchCompat lockScreen = activity.findViewById(R.id.sc_lock_screen);
            SwitchCompat password = activity.findViewById(R.id.sc_lock_screen_psw);
            // The password switch is disabled while the lock screen is off.
            assertFalse(password.isEnabled());
            assertFalse(activity.findViewById(R.id.tv_custom_wallpaper).isEnabled());

            lockScreen.performClick();
            // Idling lets the change posted to the service arrive before its flag is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Prefs.isEnabledLockscreen(app));
            assertTrue(service.lockscreenEnabled);
            assertTrue(password.isEnabled());
            assertTrue(activity.findViewById(R.id.tv_custom_wallpaper).isEnabled());
            password.performClick();
            // Only possible now that the lock screen is on: the password option is saved.
            assertTrue(Prefs.isEnabledPasswordOnLockscreen(app));

            View systemSettings = activity.findViewById(R.id.tv_turn_off_sys);
            assertEquals(View.VISIBLE, systemSettings.getVisibility());
            systemSettings.performClick();
            // Tapping the row starts the system screen for setting a new device password.
            assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD,
                    shadowOf(activity).getNextStartedActivity().getAction());

            // Turning the lock screen off turns the password off with it.
            lockScreen.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(service.lockscreenEnabled);
            assertFalse(password.isChecked());
            // Turning the lock screen off unchecks the password switch and clears its saved
            // setting.
            assertFalse(Prefs.isEnabledPasswordOnLockscreen(app));
        } finally {
            // Stops the service's monitoring even when an assertion fails, so it cannot run on
            // into later tests.
            service.stopMonitor();
        }
    }
}
