/*
 * Checks that the settings screen writes each control to Prefs and opens the right screens and
 * dialogs. Lock mode and delay must also reach a running LockService. Switching lock type must
 * reuse a stored password or send the user to set one. The device-admin part walks the system flow
 * by hand: the switch asks for confirmation and the activity starts the add-admin intent. The
 * shadow DevicePolicyManager then plays the grant, and a pause and resume make the screen show it.
 * AppLockManager is a shared singleton, so tearDown clears it.
 */
package valvinex.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.LockDeviceAdminReceiver;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;
import valvinex.applocker.services.LockService;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityAppLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppLockManager.instance = null;
    }

    private static void idle() {
        // Runs work posted to the main looper, such as dialog results, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The switches save what the lock screens read; the rows open their screens and dialogs. */
    @Test
    public void controlsSaveTheirSettingsAndOpenTheirScreens() {
        // The about row opens whichever activity class is registered here; plain Activity lets the
        // test recognise that start.
        AppLockManager.instance(app).setActivityAbout(Activity.class);
        ActivityController<SettingActivityAppLock> controller =
                Robolectric.buildActivity(SettingActivityAppLock.class).setup();
        SettingActivityAppLock activity = controller.get();
        assertEquals(activity.getString(R.string.setting), activity.titleView.getText().toString());

        // Comparing against the earlier values makes the switch checks hold whatever the defaults
        // are.
        boolean vibrate = Prefs.enabledVibrate(app);
        boolean stealth = Prefs.isInStealthMode(app);
        boolean random = Prefs.isEnabledRandomKeyboard(app);
        activity.findViewById(R.id.sc_vibrate).performClick();
        activity.findViewById(R.id.sc_hide_pattern).performClick();
        activity.findViewById(R.id.sc_random_key).performClick();
        assertEquals(!vibrate, Prefs.enabledVibrate(app));
        assertEquals(!stealth, Prefs.isInStealthMode(app));
        assertEquals(!random, Prefs.isEnabledRandomKeyboard(app));

        activity.findViewById(R.id.ll_num).performClick();
        Dialog lucky = ShadowDialog.getLatestDialog();
        ((EditText) lucky.findViewById(R.id.et_lucky_number)).setText("2718");
        lucky.findViewById(R.id.bt_accept).performClick();
        idle();
        assertEquals("2718", Prefs.luckyNumber(app));
        assertFalse(lucky.isShowing());
        assertEquals(activity.getString(R.string.change_lucky_num),
                ((TextView) activity.findViewById(R.id.tv_lucky_num)).getText().toString());

        activity.findViewById(R.id.rl_lockScreen).performClick();
        assertEquals(LockScreenSettingActivityAppLock.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_about).performClick();
        assertEquals(Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Uninstall protection: the switch asks the system to add the device administrator.
        activity.findViewById(R.id.sc_device_admin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        ComponentName admin = add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(LockDeviceAdminReceiver.class.getName(), admin.getClassName());
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        // The shadow plays the system granting the admin. The pause and resume make the screen
        // read the state again and check the switch.
        shadowOf(dpm).setActiveAdmin(admin);
        controller.pause().resume();
        assertTrue(activity.scDeviceAdmin.isChecked());
        // Turning it off asks again; cancelling keeps the administrator.
        activity.scDeviceAdmin.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.scDeviceAdmin.isChecked());
        assertTrue(dpm.isAdminActive(admin));
        // Backing out of the dialog keeps it too.
        activity.scDeviceAdmin.performClick();
        // cancel() is what a back press on the dialog does. Like the negative button, it must
        // leave the admin active.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(activity.scDeviceAdmin.isChecked());
        activity.scDeviceAdmin.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only confirming with the positive button removes the administrator.
        assertFalse(dpm.isAdminActive(admin));
    }

    @Test
    public void lockModeAndDelayReachTheService() {
        // The service is created first and stopped in finally. The checks on its lockMode and
        // lockDelay fields therefore see live updates, and monitoring ends even on failure.
        LockService service = Robolectric.buildService(LockService.class).create().get();
        try {
            SettingActivityAppLock activity = Robolectric.buildActivity(SettingActivityAppLock.class).setup().get();
            activity.findViewById(R.id.rb_screen_on_off).performClick();
            idle();
            assertEquals(1, Prefs.lockMode(app));
            assertEquals(1, service.lockMode);

            activity.findViewById(R.id.rb_delay).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView times = dialog.findViewById(R.id.lv_delay_time);
            // Clicking position 1 picks the second delay choice, 30000 ms. That saves lock mode 2
            // and closes the dialog.
            times.performItemClick(null, 1, 1);
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(2, Prefs.lockMode(app));
            assertEquals(30000L, Prefs.getLockDelay(app));
            assertEquals(2, service.lockMode);
            assertEquals(30000L, service.lockDelay);
        } finally {
            service.stopMonitor();
        }
    }

    @Test
    public void lockTypeSwitchUsesTheStoredPasswordElseOpensSetup() {
        ThemeManager.instance().loadTheme(app);
        // The digests are arbitrary non-empty strings; only whether a password is stored matters
        // here.
        Prefs.setPatternPassword(app, "pattern-digest");
        Prefs.setPinPassword(app, "pin-digest");
        Prefs.setLockType(app, 1);
        SettingActivityAppLock activity = Robolectric.buildActivity(SettingActivityAppLock.class).setup().get();
        TextView passcode = activity.findViewById(R.id.tv_mode_passcode);

        activity.findViewById(R.id.rb_pin).performClick();
        assertEquals(0, Prefs.lockType(app));
        assertEquals(activity.getString(R.string.pin_passcode), passcode.getText().toString());
        // A PIN is already stored, so switching to it changes only the type and label and starts
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty stored pattern counts as none, so choosing pattern opens the change screen in
        // setup mode 1.
        Prefs.setPatternPassword(app, "");
        int themeBefore = ThemeManager.instance().getTheme().getId();
        activity.findViewById(R.id.rb_pattern).performClick();
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePasswordActivityAppLock.class.getName(), setup.getComponent().getClassName());
        assertEquals(1, setup.getIntExtra("intent_mode", -1));
        assertTrue(setup.getBooleanExtra("intent_setUp", false));
        assertTrue(setup.getBooleanExtra("intent_restore_theme", false));
        // The current theme id travels with the setup intent along with intent_restore_theme.
        assertEquals(themeBefore, setup.getIntExtra("intent_pre_theme_id", -1));
    }
}
