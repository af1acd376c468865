/*
 * Robolectric tests for the lock window shown over a locked app. setUp installs the locked app,
 * selects the PIN lock type (0) and stores the hash of 1234. start opens the window for that
 * package. enter taps keypad digits and idles the looper so the entry is checked. broadcastSent
 * searches every broadcast sent so far, and intruderCameras counts intruder camera views in the
 * window's root. The tests cover unlocking by PIN, wrong PINs with the forgot path and the
 * intruder photo, the back key, the pattern theme and fingerprint unlock.
 */
package valvinex.applocker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.List;

import unnamed.ForgotPasswordView;
import unnamed.IntruderCameraView;
import unnamed.PasswordHasher;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;

@RunWith(RobolectricTestRunner.class)
public class LockWindowActivityTest {
    private static final String LOCKED = "com.example.locked";
    /**
     * Indexed by digit, so the character '7' maps to '7' - '0' = 7 and picks iv_num_7.
     */
    private static final int[] KEYS = {R.id.iv_num_0, R.id.iv_num_1, R.id.iv_num_2, R.id.iv_num_3, R.id.iv_num_4,
            R.id.iv_num_5, R.id.iv_num_6, R.id.iv_num_7, R.id.iv_num_8, R.id.iv_num_9};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        install(LOCKED, "Locked App");
        // Lock type 0 shows the PIN keypad; type 1 shows the pattern instead.
        Prefs.setLockType(app, 0);
        // Only the hash is stored, and an entered PIN must match it.
        Prefs.setPinPassword(app, PasswordHasher.hash("1234"));
        // The theme is loaded after the lock type is set, so the window is built for that type.
        ThemeManager.instance().loadTheme(app);
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @After
    public void tearDown() {
        // The lock window's ad lookup creates the manager with the activity as its context.
        AppLockManager.instance = null;
    }

    private LockWindowActivity start() {
        Intent intent = new Intent(app, LockWindowActivity.class).putExtra("current_package_name_lock_window", LOCKED);
        return Robolectric.buildActivity(LockWindowActivity.class, intent).setup().get();
    }

    private void enter(LockWindowActivity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            // Goes through the presenter's pinView, which is null in pattern mode, so this helper
            // works only with the PIN lock.
            activity.presenter.pinView.findViewById(KEYS[digit - '0']).performClick();
        }
        // Idling runs the PIN check once the last digit is tapped.
        shadowOf(getMainLooper()).idle();
    }

    private boolean broadcastSent(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private int intruderCameras(LockWindowActivity activity) {
        int count = 0;
        for (int i = 0; i < activity.presenter.rootView.getChildCount(); i++) {
            // A camera view is added to the root when an intruder photo is taken, so this count
            // tells whether a photo was triggered.
            count += activity.presenter.rootView.getChildAt(i) instanceof IntruderCameraView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void rightPinUnlocksAndTellsTheService() {
        LockWindowActivity activity = start();
        // Opening the window announces itself by broadcast.
        assertTrue(broadcastSent("intent_open_lock_window_activity"));
        assertEquals("Locked App", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());

        // Called again for another locked app, the window shows that app.
        install("com.example.other", "Other App");
        // A new intent carrying another package switches the shown app without a new window.
        activity.onNewIntent(new Intent().putExtra("current_package_name_lock_window", "com.example.other"));
        assertEquals("Other App", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());

        enter(activity, "1234");

        // The right PIN broadcasts success and closes the window.
        assertTrue(broadcastSent("intent_open_app_success"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPinOffersForgotAndTakesIntruderPhotoAtTheThreshold() {
        Prefs.setLuckyNumber(app, "77");
        Prefs.enabledDetectingIntruder(app, true);
        // Intruder detection is on with a threshold of two wrong entries.
        Prefs.setPreIntruderCount(app, 2);
        LockWindowActivity activity = start();

        enter(activity, "0000");
        // The first wrong PIN already shows the forgot link but takes no photo.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_forget_psw).getVisibility());
        assertEquals(0, intruderCameras(activity));
        enter(activity, "0000");
        // The second wrong PIN reaches the threshold and adds one camera view, while the window
        // stays locked.
        assertEquals(1, intruderCameras(activity));
        assertFalse(activity.isFinishing());
        assertFalse(broadcastSent("intent_open_app_success"));

        activity.findViewById(R.id.tv_forget_psw).performClick();
        assertTrue(activity.presenter.forgetPswView instanceof ForgotPasswordView);
        ((EditText) activity.findViewById(R.id.et_forgot_lucky_number)).setText("77");
        // The right lucky number opens password change.
        activity.findViewById(R.id.tv_forgot_ok).performClick();
        assertEquals(ChangePasswordActivityAppLock.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesHomeAndPatternThemeIconOpensThemes() {
        LockWindowActivity activity = start();
        activity.onBackPressed();
        // Back starts the home screen and closes the window rather than showing the locked app.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());

        // A pattern theme brings the pattern in place of the PIN.
        Prefs.setLockType(app, 1);
        // The theme is reloaded so the window is built for lock type 1.
        ThemeManager.instance().loadTheme(app);
        LockWindowActivity second = start();
        assertTrue(second.presenter.patternView.isShown());
        // With the pattern shown, no PIN keypad is created.
        assertNull(second.presenter.pinView);
        second.findViewById(R.id.iv_theme).performClick();
        Intent themes = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeActivityAppLock.class.getName(), themes.getComponent().getClassName());
        // Opened from the lock window, the theme list gets a flag saying so.
        assertTrue(themes.getBooleanExtra("start_theme_from_lock_screen", false));
    }

    @Test
    public void fingerprintUnlocks() {
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Permission, detected hardware and one enrolled fingerprint are all set up before the
        // window starts listening.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        LockWindowActivity activity = start();

        // The shadow reports success to the listener the window registered; idling runs the unlock
        // that follows.
        fingerprints.authenticationSucceeds();
        shadowOf(getMainLooper()).idle();

        assertTrue(broadcastSent("intent_open_app_success"));
        assertTrue(activity.isFinishing());
    }
}
