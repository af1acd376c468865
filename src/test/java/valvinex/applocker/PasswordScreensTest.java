/*
 * Exercises the password screens with real views: the setup/unlock gate, the change-password
 * screen and the FingerprintController checker used by lock screens. draw() sends touch events at
 * cell centres to enter patterns, and type() clicks digit buttons to enter PINs, so both go
 * through the views' own handlers. Stored passwords are compared as PasswordHasher hashes of the
 * pattern or PIN string, which ties setup, change and unlock to one format. Prefs and the
 * ThemeManager singleton are shared state. Tests therefore write Prefs before reloading the theme,
 * and tearDown clears the singletons.
 */
package valvinex.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.garsator.patternlock.fingerprintpassword.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FingerprintController;
import unnamed.IntruderCameraView;
import unnamed.PasswordHasher;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;
import valvinex.applocker.views.LockPatternView;
import valvinex.applocker.views.LockPinView;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The theme is cleared and reloaded so each test starts from the theme the current Prefs
        // give, not one left by an earlier test.
        ThemeManager.instance().theme = null;
        ThemeManager.instance().loadTheme(app);
    }

    @After
    public void tearDown() {
        // Both singletons are reset after each test so state set here does not reach the next one.
        AppLockManager.instance = null;
        ThemeManager.instance().theme = null;
    }

    /** Draws the cells (row * 3 + column) on the real view with touch events. */
    static void draw(LockPatternView view, int... cells) {
        // The view must already be laid out; with width 0 every touch would land at the origin.
        assertTrue(view.getWidth() > 0);
        // Each cell is a third of the view. For example, cell 5 on a 300 by 300 view is row 1,
        // column 2, and is touched at (250, 150).
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        float x = 0;
        float y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = (cells[i] % 3 + 0.5f) * w;
            y = (cells[i] / 3 + 0.5f) * h;
            // The first cell starts the gesture with ACTION_DOWN and later cells use ACTION_MOVE.
            // The event time is the step index, so times keep increasing.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The gesture ends with ACTION_UP at the last cell. With no cells it ends at (0, 0) with
        // no DOWN before it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void type(View root, String digits) {
        // ids maps each digit to its button, so type(root, "1234") clicks buttons 1, 2, 3 and 4 in
        // order. A non-digit character gives an index outside the array and throws.
        int[] ids = {R.id.iv_num_0, R.id.iv_num_1, R.id.iv_num_2, R.id.iv_num_3, R.id.iv_num_4,
                R.id.iv_num_5, R.id.iv_num_6, R.id.iv_num_7, R.id.iv_num_8, R.id.iv_num_9};
        for (char c : digits.toCharArray()) {
            root.findViewById(ids[c - '0']).performClick();
        }
    }

    private String guide(SetupPasswordActivityAppLock activity) {
        return activity.guideText.getText().toString();
    }

    private static String next(Activity activity) {
        // If nothing was started, getNextStartedActivity gives null and this line throws, so the
        // helper is only used where a start is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The default first run draws a pattern twice, stores its hash, takes a lucky number, then recommends. */
    @Test
    public void firstRunSetsPatternAndLuckyNumberThenRecommends() {
        SetupPasswordActivityAppLock activity = Robolectric.buildActivity(SetupPasswordActivityAppLock.class).setup().get();
        // With no password stored the screen opens in setup mode, and the default lock type builds
        // only the pattern view.
        assertTrue(activity.setupMode);
        assertNull(activity.pinView);

        // Three cells are too short, so nothing is kept and the guide asks for at least four.
        draw(activity.patternView, 0, 1, 2);
        assertEquals(activity.getString(R.string.pattern_least_4_dots), guide(activity));
        draw(activity.patternView, 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.draw_to_confirm), guide(activity));
        // The confirming draw matches the first, so the hash of "0125" (cells 0, 1, 2, 5 in order)
        // is stored. The accept button for the lucky number then appears.
        draw(activity.patternView, 0, 1, 2, 5);
        assertEquals(PasswordHasher.hash("0125"), Prefs.patternPassword(app));
        assertEquals(View.VISIBLE, activity.acceptButton.getVisibility());

        activity.luckyNumberField.setText("7");
        activity.acceptButton.performClick();
        assertEquals("7", Prefs.luckyNumber(app));
        // The recommend screen starts only after a delay, so the looper is advanced 700 ms before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(RecommendLockActivityAppLock.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    /** With lock type PIN the PIN is entered twice; a mismatch asks again. */
    @Test
    public void firstRunSetsPin() {
        // Lock type 0 selects the PIN. The theme is reloaded after the write so the screen builds
        // the PIN view.
        Prefs.setLockType(app, 0);
        ThemeManager.instance().theme = null;
        ThemeManager.instance().loadTheme(app);
        SetupPasswordActivityAppLock activity = Robolectric.buildActivity(SetupPasswordActivityAppLock.class).setup().get();
        type(activity.pinView, "1234");
        // The mismatch stores nothing, but the first entry is kept, so one more entry of 1234
        // confirms it.
        type(activity.pinView, "4321");
        assertEquals(activity.getString(R.string.pin_not_match), guide(activity));
        assertTrue(TextUtils.isEmpty(Prefs.pinPassword(app)));
        type(activity.pinView, "1234");
        assertEquals(PasswordHasher.hash("1234"), Prefs.pinPassword(app));
        // Unlike the pattern flow, no looper time is needed before the recommend screen is
        // started.
        assertEquals(RecommendLockActivityAppLock.class.getName(), next(activity));
    }

    /** Wrong input shows its message, the N-th wrong try adds the intruder camera, the right one opens the main screen. */
    @Test
    public void unlockWithPinCountsWrongTriesAndOpensMain() {
        Prefs.setLockType(app, 0);
        Prefs.setPinPassword(app, PasswordHasher.hash("1234"));
        Prefs.enabledDetectingIntruder(app, true);
        // Intruder detection is on, the intruder count is 2 and camera permission is granted, so
        // the second wrong PIN adds the camera view.
        Prefs.setPreIntruderCount(app, 2);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ThemeManager.instance().theme = null;
        ThemeManager.instance().loadTheme(app);
        SetupPasswordActivityAppLock activity = Robolectric.buildActivity(SetupPasswordActivityAppLock.class).setup().get();
        assertFalse(activity.setupMode);

        type(activity.pinView, "0000");
        assertEquals(activity.getString(R.string.wrong_pincode), guide(activity));
        // After only one wrong try the camera view does not exist yet.
        assertNull(activity.intruderCaptureView);
        type(activity.pinView, "0000");
        assertTrue(activity.intruderCaptureView instanceof IntruderCameraView);
        // The camera view is attached directly to the screen's root layout.
        assertEquals(activity.rootLayout, activity.intruderCaptureView.getParent());

        type(activity.pinView, "1234");
        assertEquals(MainActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    /** A drawn pattern that matches the stored one unlocks; a wrong one does not. */
    @Test
    public void unlockWithPattern() {
        Prefs.setPatternPassword(app, PasswordHasher.hash("0125"));
        SetupPasswordActivityAppLock activity = Robolectric.buildActivity(SetupPasswordActivityAppLock.class).setup().get();
        // Cells 0, 1, 2, 4 differ from the stored 0125, so the screen shows the wrong-pattern
        // message and stays open.
        draw(activity.patternView, 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.wrong_pattern), guide(activity));
        assertFalse(activity.isFinishing());
        draw(activity.patternView, 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), next(activity));
    }

    /** An enrolled fingerprint opens the main screen. */
    @Test
    public void unlockWithFingerprint() {
        Prefs.setPatternPassword(app, PasswordHasher.hash("0125"));
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // The shadow reports hardware and one enrolled fingerprint, so the screen listens from
        // setup on. authenticationSucceeds then calls its pending callback.
        ShadowFingerprintManager manager = Shadow.extract(app.getSystemService(FingerprintManager.class));
        manager.setIsHardwareDetected(true);
        manager.setDefaultFingerprints(1);
        SetupPasswordActivityAppLock activity = Robolectric.buildActivity(SetupPasswordActivityAppLock.class).setup().get();
        manager.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), next(activity));

        // A screen left with back stops listening.
        SetupPasswordActivityAppLock left = Robolectric.buildActivity(SetupPasswordActivityAppLock.class).setup().get();
        left.onBackPressed();
        // The shadow throws when no authentication request is pending, so the throw shows that no
        // request is left after back.
        assertThrows(IllegalStateException.class, manager::authenticationSucceeds);
    }

    /** "forgot password" asks for the lucky number and only the right one opens password change. */
    @Test
    public void forgotPasswordNeedsTheLuckyNumber() {
        Prefs.setPatternPassword(app, PasswordHasher.hash("0125"));
        Prefs.setLuckyNumber(app, "7");
        SetupPasswordActivityAppLock activity = Robolectric.buildActivity(SetupPasswordActivityAppLock.class).setup().get();
        // With a lucky number stored, the forgot-password link is shown.
        assertEquals(View.VISIBLE, activity.forgetPasswordText.getVisibility());
        activity.forgetPasswordText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_forget_lucky_number);
        input.setText("8");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A wrong number leaves the dialog open and starts nothing.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        input.setText("7");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePasswordActivityAppLock.class.getName(), change.getComponent().getClassName());
        // Mode 1 asks the change screen for a pattern, the same type as the stored password, and
        // the gate screen finishes.
        assertEquals(1, change.getIntExtra("intent_mode", -1));
        assertTrue(activity.isFinishing());
    }

    /** A theme plugin's extras pick the pattern view and apply its theme when a pattern exists. */
    @Test
    public void themePluginExtrasAreTaken() {
        Prefs.setLockType(app, 0);
        Prefs.setPinPassword(app, PasswordHasher.hash("1234"));
        Prefs.setPatternPassword(app, PasswordHasher.hash("0125"));
        ThemeManager.instance().theme = null;
        ThemeManager.instance().loadTheme(app);
        Intent intent = new Intent(app, SetupPasswordActivityAppLock.class)
                .putExtra("FromThemePlugin", true).putExtra("ThemeId", 4).putExtra("ThemeType", 200);
        SetupPasswordActivityAppLock activity = Robolectric.buildActivity(SetupPasswordActivityAppLock.class, intent).setup().get();
        assertNotNull(activity.patternView);
        assertNull(activity.pinView);
        assertEquals(4, Prefs.getThemePatternId(app));
        // The stored pattern still unlocks under the plugin's theme.
        draw(activity.patternView, 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), next(activity));
    }

    /** The change screen stores both types as setup and unlock check them. */
    @Test
    public void changePasswordStoresBothTypes() {
        // Mode 1 with intent_setUp opens a pattern setup screen titled setup_password.
        Intent patternIntent = new Intent(app, ChangePasswordActivityAppLock.class).putExtra("intent_mode", 1).putExtra("intent_setUp", true);
        ChangePasswordActivityAppLock change = Robolectric.buildActivity(ChangePasswordActivityAppLock.class, patternIntent).setup().get();
        assertEquals(change.getString(R.string.setup_password), change.titleText.getText().toString());
        draw(change.lockPatternView, 0, 1, 2);
        assertEquals(change.getString(R.string.pattern_least_4_dots), change.guideText.getText().toString());
        draw(change.lockPatternView, 6, 4, 2, 5);
        draw(change.lockPatternView, 6, 4, 2, 5);
        // Drawing 6, 4, 2, 5 twice stores hash("6425") and sets lock type 1. The screen then
        // returns RESULT_OK with setUpSuccessfull set.
        assertEquals(PasswordHasher.hash("6425"), Prefs.patternPassword(app));
        assertEquals(1, Prefs.lockType(app));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(shadowOf(change).getResultIntent().getBooleanExtra("setUpSuccessfull", false));

        // Mode 0 with intent_enter_home sets a PIN and then opens the main screen instead of
        // returning a result.
        Intent pinIntent = new Intent(app, ChangePasswordActivityAppLock.class).putExtra("intent_mode", 0).putExtra("intent_enter_home", true);
        change = Robolectric.buildActivity(ChangePasswordActivityAppLock.class, pinIntent).setup().get();
        type(change.pinView, "1111");
        type(change.pinView, "2222");
        // A mismatched confirmation shows the reset link. The first entry 1111 is kept, so one
        // more 1111 confirms it.
        assertEquals(View.VISIBLE, change.resetText.getVisibility());
        type(change.pinView, "1111");
        assertEquals(PasswordHasher.hash("1111"), Prefs.pinPassword(app));
        assertEquals(0, Prefs.lockType(app));
        assertEquals(MainActivity.class.getName(), next(change));

        // What change stored, the gate screen accepts.
        ThemeManager.instance().theme = null;
        // Reloading the theme after the change screen wrote lock type 0 makes the gate show the
        // PIN view.
        ThemeManager.instance().loadTheme(app);
        SetupPasswordActivityAppLock gate = Robolectric.buildActivity(SetupPasswordActivityAppLock.class).setup().get();
        type(gate.pinView, "1111");
        assertEquals(MainActivity.class.getName(), next(gate));
    }

    /** The lock screens' checker uses the same hash and pattern string as setup and change. */
    @Test
    public void lockScreenCheckerAgreesWithStoredHashes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Prefs.setPinPassword(app, PasswordHasher.hash("2468"));
        // PatternCell takes row then column, so (2,0), (1,1), (0,2), (1,2) are cells 6, 4, 2, 5.
        // That is the same string draw(pattern, 6, 4, 2, 5) yields.
        Prefs.setPatternPassword(app, PasswordHasher.hash(LockPatternView.patternToString(
                Arrays.asList(new LockPatternView.PatternCell(2, 0), new LockPatternView.PatternCell(1, 1),
                        new LockPatternView.PatternCell(0, 2), new LockPatternView.PatternCell(1, 2)))));
        List<Boolean> results = new ArrayList<>();
        // Each check result is appended to results, so the list records the outcomes in order.
        FingerprintController checker = new FingerprintController(activity, results::add);
        LockPinView pin = (LockPinView) LayoutInflater.from(activity).inflate(R.layout.stub_lock_pin, null);
        LockPatternView pattern = (LockPatternView) LayoutInflater.from(activity).inflate(R.layout.stub_lock_pattern, null);
        // An inflated view has no size until it is measured and laid out. 300 by 300 gives draw
        // 100-pixel cells.
        pattern.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pattern.layout(0, 0, 300, 300);
        checker.attach(pin);
        checker.attach(pattern);

        type(pin, "2469");
        type(pin, "2468");
        draw(pattern, 2, 4, 6, 5);
        draw(pattern, 6, 4, 2, 5);
        // The results are wrong PIN, right PIN, wrong pattern, right pattern. The same four cells
        // drawn in another order do not match.
        assertEquals(Arrays.asList(false, true, false, true), results);
    }

    /** Patterns keep their drawing order, and a line over a middle cell takes that cell. */
    @Test
    public void patternStringKeepsOrderAndPassedCells() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockPatternView pattern = new LockPatternView(activity);
        pattern.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pattern.layout(0, 0, 300, 300);
        List<String> drawn = new ArrayList<>();
        pattern.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart(List<LockPatternView.PatternCell> p) { }
            public void onPatternCleared() { }
            public void onPatternComplete(List<LockPatternView.PatternCell> p) {
                drawn.add(LockPatternView.patternToString(p));
            }
        });
        // Going from 0 to 2 passes over cell 1, and from 2 to 8 over cell 5, so the pattern holds
        // five cells, not three.
        draw(pattern, 0, 2, 8);
        draw(pattern, 8, 2, 0);
        assertEquals(Arrays.asList("01258", "85210"), drawn);
        // Reversed order gives a different string and so a different hash.
        assertNotEquals(PasswordHasher.hash(drawn.get(0)), PasswordHasher.hash(drawn.get(1)));
    }
}
