/*
 * Covers two lock-screen features. The fake fingerprint screen is started as a new task, reports a
 * match through the listener handed to launch, and closes when its root is tapped. The custom
 * wallpaper flow runs from the settings row through the image picker to the background the
 * lock-screen overlay draws. The wallpaper test swaps ParallelAsyncTaskMS.executor for a list so
 * the save waits until the screen is destroyed, runs it by hand, and restores the pool in finally.
 */
package valvinex.applocker.features.lockscreen.fingerprint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import unnamed.FingerprintSupportChecker;
import unnamed.LockScreenOverlay;
import valvinex.applocker.LockScreenSettingActivityAppLock;
import valvinex.applocker.R;
import valvinex.applocker.pref.Prefs;
import valvinex.messagesecurity.utils.ParallelAsyncTaskMS;

@RunWith(RobolectricTestRunner.class)
public class LockScreenFeaturesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fakeFingerprintScreenListensWhileShownAndClosesOnTap() {
        // Permission, detected hardware and one enrolled fingerprint are set up so the support
        // checks pass and authentication starts.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Counts success callbacks; the failure callback is left empty.
        final int[] results = {0};
        FakeFPLockScreenActivity.launch(app, new FingerprintSupportChecker.FingerprintListener() {
            @Override
            public void onFingerprintSuccess() {
                results[0]++;
            }

            @Override
            public void onFingerprintFailed() {
            }
        });
        Intent launched = shadowOf(app).getNextStartedActivity();
        // launch is given the application context, and starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        FakeFPLockScreenActivity activity = Robolectric.buildActivity(FakeFPLockScreenActivity.class, launched).setup().get();

        // The shadow reports success to the running authentication; after idling, the listener has
        // run exactly once.
        fingerprints.authenticationSucceeds();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, results[0]);

        activity.findViewById(R.id.rl_root).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Opened from the lock-screen settings row; the picture applied there is the device lock screen's background. */
    @Test
    public void wallpaperPickedFromTheSettingsRowIsTheLockScreenBackground() throws Exception {
        // A 300x600 blue PNG in the files dir gives the picker result a real, decodable file.
        File picked = new File(app.getFilesDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Prefs.enabledLockscreen(app, true);
        LockScreenSettingActivityAppLock settings =
                Robolectric.buildActivity(LockScreenSettingActivityAppLock.class).setup().get();
        settings.findViewById(R.id.tv_custom_wallpaper).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        ActivityController<CustomWallpaperActivity> screen = Robolectric.buildActivity(CustomWallpaperActivity.class, opened).setup();
        CustomWallpaperActivity activity = screen.get();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picker is started for a result with request code 2017, which receiveResult answers
        // below.
        assertEquals(2017, pick.requestCode);

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Polls up to 100 times, 50 ms apart (about 5 s), idling each round so callbacks posted
        // from the background load run, until wallpaperSelected is set.
        for (int i = 0; i < 100 && !activity.wallpaperSelected; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(activity.wallpaperSelected);
        // The save runs only once the finished screen is destroyed, as it may on a device.
        List<Runnable> saves = new ArrayList<>();
        Executor pool = ParallelAsyncTaskMS.executor;
        // Queueing instead of running holds the save task back until after destroy.
        ParallelAsyncTaskMS.executor = saves::add;
        try {
            activity.findViewById(R.id.tv_apply).performClick();
            assertTrue(activity.isFinishing());
            // Destroying the screen before the save runs checks that the save does not need the
            // activity alive.
            screen.pause().stop().destroy();
        } finally {
            ParallelAsyncTaskMS.executor = pool;
        }
        saves.get(0).run();
        // The saved index read back must be 50000.
        assertEquals(50000, Prefs.getWallpaperIndex(app));

        File saved = CustomWallpaperActivity.getWallpaperFile(app);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the saved file's width and height, without allocating
        // pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        // A freshly built overlay's background bitmap has the saved file's size, showing the
        // overlay loads that file.
        Bitmap background = ((BitmapDrawable) new LockScreenOverlay(app).contentView.getBackground()).getBitmap();
        assertEquals(bounds.outWidth, background.getWidth());
        assertEquals(bounds.outHeight, background.getHeight());
    }
}
