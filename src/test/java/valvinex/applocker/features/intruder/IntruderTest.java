/*
 * Exercises the intruder-selfie feature under Robolectric. It covers turning the feature on
 * through the setup screen and camera permission, taking a photo after wrong PIN tries on the lock
 * window, and listing, opening, selecting and deleting stored rows together with their photo
 * files. It also covers the settings switch and attempt-count dialog, the alert screen, and the
 * provider's URIs, types and change notifications. setUp installs a fake locked package with a
 * label and icon, resolves the table URI and resets the provider's static matchCount, so each test
 * starts from the same package and counter. addRow writes rows straight through the
 * ContentResolver and creates the matching photo file, and rows() counts them back. Most steps
 * idle the main looper because clicks, list reloads and observer callbacks post their work there.
 */
package valvinex.applocker.features.intruder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import unnamed.IntruderContract;
import unnamed.PasswordHasher;
import valvinex.applocker.LockWindowActivity;
import valvinex.applocker.R;
import valvinex.applocker.features.intruder.data.IntruderProvider;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;

@RunWith(RobolectricTestRunner.class)
public class IntruderTest {
    /**
     * Package name of the fake app installed in setUp; rows and the lock window use it, so screens
     * resolve its label "Locked App".
     */
    private static final String LOCKED = "com.example.locked";
    /**
     * Pad key ids indexed by digit, so KEYS[d] is the key for digit d; enter depends on this
     * order.
     */
    private static final int[] KEYS = {R.id.iv_num_0, R.id.iv_num_1, R.id.iv_num_2, R.id.iv_num_3, R.id.iv_num_4,
            R.id.iv_num_5, R.id.iv_num_6, R.id.iv_num_7, R.id.iv_num_8, R.id.iv_num_9};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Content URI of the intruder table, resolved per test from the application context.
     */
    private Uri table;

    @Before
    public void setUp() {
        PackageInfo info = new PackageInfo();
        info.packageName = LOCKED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LOCKED;
        info.applicationInfo.nonLocalizedLabel = "Locked App";
        // Installing the package lets the list, detail and alert screens resolve a label and icon
        // for LOCKED.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(LOCKED, new ColorDrawable(Color.RED));
        table = IntruderContract.getContentUri(app);
        // matchCount is static on the provider and would carry over from earlier tests; the
        // wrong-tries test expects it to move from 0 to exactly 1.
        IntruderProvider.matchCount = 0;
    }

    /**
     * Creates an empty <time>.jpg in the files dir before inserting, so a test can check the file
     * disappears with its row; returns the new row's URI, such as the table URI plus "/1" in a
     * fresh table.
     */
    private Uri addRow(long time) throws Exception {
        File photo = new File(app.getFilesDir(), time + ".jpg");
        photo.createNewFile();
        ContentValues values = new ContentValues();
        values.put("package_name", LOCKED);
        values.put("path", photo.getAbsolutePath());
        values.put("time", time);
        return app.getContentResolver().insert(table, values);
    }

    /**
     * Counts every row with no selection; try-with-resources closes the cursor even if getCount
     * throws.
     */
    private int rows() {
        try (Cursor c = app.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Drains the started-activity queue until an intent targets the given class; unmatched intents
     * are consumed, and null is returned when none match.
     */
    private Intent nextStarted(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void setupAsksForTheCameraThenEnablesAndOpensTheList() {
        IntruderSetupActivityAppLock setup = Robolectric.buildActivity(IntruderSetupActivityAppLock.class).setup().get();
        assertEquals("Intruder selfie", setup.getSupportActionBar().getTitle().toString());

        // setup(null) stands in for the button click; its first effect is a camera permission
        // request.
        setup.setup(null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(setup).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is applied to the shadow before the result callback, so any permission check
        // inside the callback sees it; 0 is PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        setup.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{0});

        assertTrue(IntruderSettingsActivityAppLock.isIntruderDetectionEnabled(app));
        // Only the first broadcast is read; it must carry IntruderEnabled set to true.
        assertTrue(shadowOf(app).getBroadcastIntents().get(0).getBooleanExtra("IntruderEnabled", false));
        assertEquals(IntruderListActivityAppLock.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void wrongTriesTakeAFrontPhotoAndTheNextUnlockShowsTheAlert() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front-facing camera at index 0 gives the capture code a front camera to open.
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Prefs.enabledDetectingIntruder(app, true);
        // With the threshold at 2, the second "0000" entry triggers the capture.
        Prefs.setPreIntruderCount(app, 2);
        Prefs.setLockType(app, 0);
        Prefs.setPinPassword(app, PasswordHasher.hash("1234"));
        ThemeManager.instance().loadTheme(app);
        // The extra names the guarded package, which ends up in the stored row and in the alert
        // text.
        LockWindowActivity lock = Robolectric.buildActivity(LockWindowActivity.class,
                new Intent(app, LockWindowActivity.class).putExtra("current_package_name_lock_window", LOCKED)).setup().get();

        enter(lock, "0000");
        enter(lock, "0000");
        // Advancing the clock by one second runs delayed capture work posted to the main looper
        // before the rows are counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, rows());
        assertEquals(1, IntruderProvider.matchCount);

        // The right PIN after a capture starts the alert screen; nextStarted skips any other
        // intents started on unlock.
        enter(lock, "1234");
        Intent alert = nextStarted(IntruderAlertActivity.class);
        IntruderAlertActivity shown = Robolectric.buildActivity(IntruderAlertActivity.class, alert).setup().get();
        assertEquals("Someone tried to open Locked App", ((TextView) shown.findViewById(R.id.tv_app_name)).getText().toString());
        // Unlike the alert built with no photo in alertClosesAtOnceWhenThereIsNoPhoto, this one
        // stays open.
        assertFalse(shown.isFinishing());
    }

    /**
     * Clicks one pad key per character; digit - '0' maps '7' to index 7. Only digits 0 to 9 index
     * KEYS. The looper is idled once, after the last key, so the PIN check posted by the pad runs.
     */
    private void enter(LockWindowActivity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            activity.presenter.pinView.findViewById(KEYS[digit - '0']).performClick();
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listSelectsAndDeletesRowsWithTheirPhotosAndOpensTheDetail() throws Exception {
        // The list shows the newest row first, so position 0 is the row at 1700000100000, as the
        // detail extra confirms.
        addRow(1700000000000L);
        addRow(1700000100000L);
        IntruderListActivityAppLock list = Robolectric.buildActivity(IntruderListActivityAppLock.class).setup().get();
        ListView listView = list.findViewById(R.id.listview);
        assertEquals(2, listView.getAdapter().getCount());

        // Outside edit mode a click opens the detail screen instead of selecting.
        listView.performItemClick(null, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("1700000100000", detail.getStringExtra("time"));
        IntruderDetailActivityAppLock detailScreen = Robolectric.buildActivity(IntruderDetailActivityAppLock.class, detail).setup().get();
        assertEquals("Locked App", ((TextView) detailScreen.findViewById(R.id.tv_app_name)).getText().toString());

        // action_edit switches to selection mode, so the same click now selects position 0 and the
        // counter reads "(1)".
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        listView.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("(1)", ((TextView) list.findViewById(R.id.tv_count)).getText().toString());
        // Photo path of the newer row, taken from the detail intent, to check it is deleted with
        // its row.
        String path = detail.getStringExtra("path");
        // Deletes the selected row and its file: one row remains in both the table and the
        // adapter.
        list.delete(null);
        shadowOf(getMainLooper()).idle();

        assertEquals(1, rows());
        assertFalse(new File(path).exists());
        assertEquals(1, listView.getAdapter().getCount());

        // A row of an app since uninstalled shows no name, not the one its recycled view held.
        ContentValues gone = new ContentValues();
        gone.put("package_name", "com.example.gone");
        gone.put("path", new File(app.getFilesDir(), "gone.jpg").getAbsolutePath());
        gone.put("time", 1600000000000L);
        app.getContentResolver().insert(table, gone);
        shadowOf(getMainLooper()).idle();
        // The view built for one position is passed back as convertView for the other, so the name
        // must come from the row being bound.
        View row = listView.getAdapter().getView(1, null, listView);
        row = listView.getAdapter().getView(0, row, listView);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
    }

    @Test
    public void deleteRemovesThePhotosOfTheSelectedRowsOnAndOffScreenAndNoOthers() throws Exception {
        // Fifteen rows one second apart are more than the list shows at once, as the assertion on
        // the first visible position confirms. Each photo is <time>.jpg, so i = 14 gives
        // 1700000014000.jpg.
        for (int i = 0; i < 15; i++) {
            addRow(1700000000000L + i * 1000L);
        }
        IntruderListActivityAppLock list = Robolectric.buildActivity(IntruderListActivityAppLock.class).setup().get();
        ListView listView = list.findViewById(R.id.listview);
        // A row selected at the bottom and scrolled off keeps its photo once the selection is reset.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        scrollTo(listView, 14);
        assertTrue(listView.getFirstVisiblePosition() > 0);
        // Newest first, position 14 is the row at 1700000000000.
        listView.performItemClick(null, 14, 0);
        shadowOf(getMainLooper()).idle();
        scrollTo(listView, 0);
        // Toggling edit mode off and on again clears the selection, so the off-screen pick no
        // longer counts and the counter reads "(0)".
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        assertEquals("(0)", ((TextView) list.findViewById(R.id.tv_count)).getText().toString());
        listView.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        list.delete(null);
        shadowOf(getMainLooper()).idle();
        // Only position 0, the row at 1700000014000, is deleted; 14 rows remain and the file at
        // 1700000000000 survives.
        assertEquals(14, rows());
        assertFalse(new File(app.getFilesDir(), "1700000014000.jpg").exists());
        assertTrue(new File(app.getFilesDir(), "1700000000000.jpg").exists());

        // Select-all after scrolling through deletes the photos of rows not shown again.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        // Scrolling to every position binds each row once before select-all, covering rows that
        // later scroll off screen.
        for (int position = 0; position < 14; position++) {
            scrollTo(listView, position);
        }
        scrollTo(listView, 0);
        list.selectAll(null);
        shadowOf(getMainLooper()).idle();
        list.delete(null);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, rows());
        for (int i = 0; i < 14; i++) {
            assertFalse(new File(app.getFilesDir(), (1700000000000L + i * 1000L) + ".jpg").exists());
        }
    }

    @Test
    public void selectAllTakesRowsNeverShown() throws Exception {
        for (int i = 0; i < 15; i++) {
            addRow(1700000000000L + i * 1000L);
        }
        IntruderListActivityAppLock list = Robolectric.buildActivity(IntruderListActivityAppLock.class).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        // selectAll right after entering edit mode, with no scrolling, still counts all 15 rows,
        // although only the first screenful was ever bound.
        list.selectAll(null);
        shadowOf(getMainLooper()).idle();
        assertEquals("(15)", ((TextView) list.findViewById(R.id.tv_count)).getText().toString());
        list.delete(null);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, rows());
        assertFalse(new File(app.getFilesDir(), "1700000000000.jpg").exists());
    }

    /**
     * setSelection only requests the scroll; idling lets layout bind the rows at that position.
     */
    private void scrollTo(ListView listView, int position) {
        listView.setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void settingsSwitchAndAttemptCount() {
        IntruderSettingsActivityAppLock settings = Robolectric.buildActivity(IntruderSettingsActivityAppLock.class).setup().get();
        SwitchCompat enable = settings.findViewById(R.id.sc_enable);
        // The switch writes the preference immediately, with no separate save.
        enable.setChecked(true);
        assertTrue(Prefs.isEnabledDetectingIntruder(app));

        settings.selectAttemptsCount(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choices count from one: list position 3 stores 4, sends 4 in the IntruderAttempts extra
        // and shows "4".
        dialog.getListView().performItemClick(null, 3, 3);
        shadowOf(getMainLooper()).idle();
        assertEquals(4, Prefs.getPreIntruderCount(app));
        // The last broadcast is read, since other broadcasts may have been sent before it.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(4, sent.get(sent.size() - 1).getIntExtra("IntruderAttempts", 0));
        assertEquals("4", ((TextView) settings.findViewById(R.id.tv_attempts_count)).getText().toString());
    }

    @Test
    public void alertClosesAtOnceWhenThereIsNoPhoto() {
        // Built with no extras, the alert has no photo and finishes during setup.
        ActivityController<IntruderAlertActivity> alert = Robolectric.buildActivity(IntruderAlertActivity.class).setup();
        assertTrue(alert.get().isFinishing());
    }

    @Test
    public void providerUrisTypesAndChangeNotifications() throws Exception {
        // A one-element array lets the anonymous observer increment the count.
        final int[] changes = {0};
        // With notifyForDescendants false, only notifications on the table URI itself reach this
        // observer, so the provider must notify that URI for both the insert and the delete.
        app.getContentResolver().registerContentObserver(table, false, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        Uri row = addRow(1700000000000L);
        // A fresh table gives id 1, appended to the table URI.
        assertEquals(table + "/1", row.toString());
        assertEquals("vnd.android.cursor.item/vnd." + app.getPackageName() + ".intruder.provider.intruder", app.getContentResolver().getType(row));
        assertEquals("vnd.android.cursor.dir/vnd." + app.getPackageName() + ".intruder.provider.intruder", app.getContentResolver().getType(table));
        try (Cursor c = app.getContentResolver().query(row, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        assertEquals(1, app.getContentResolver().delete(row, null, null));
        shadowOf(getMainLooper()).idle();
        // One change for the insert and one for the delete, delivered once the main looper is
        // idled.
        assertEquals(2, changes[0]);
        try {
            // Any path other than the table or a row id is rejected with IllegalArgumentException.
            app.getContentResolver().query(Uri.parse("content://" + IntruderContract.getAuthority(app) + "/other"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            // unknown path
        }
    }
}
