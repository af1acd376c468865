/*
 * Robolectric tests run the battery boost screen from launch to hand-off. setUp clears the shared
 * singletons. startBoost fakes the battery level and the running apps, then launches the boost
 * through BatteryOptionBuilder with a listener that records the screen and flag it reports. The
 * test then builds the screen from the intent the builder started. drive moves the main looper
 * forward in 50 ms steps and draws the window each step, until a condition holds or the time
 * budget runs out. The tests cover a full run, the skip inside the four-hour window, the empty
 * case and the ranges of the extended-time formula.
 */
package com.norretor.battery.optimize.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.norretor.battery.optimize.BatteryOptionBuilder;
import com.norretor.battery.optimize.BatteryPrefManager;
import com.norretor.battery.optimize.R;
import com.norretor.commons.task.TaskHandler;
import com.norretor.commons.utils.PowerProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BatteryOptimizeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the builder's listener: the screen passed to it when the boost ends.
     */
    private Activity finishedWith;
    /**
     * Null until the listener runs, so "optimized != null" is the wait condition and a null at the
     * end means the listener was never called.
     */
    private Boolean optimized;

    @Before
    public void setUp() {
        // Frames follow the looper clock, so the endless spinner does not hold idle() forever.
        ShadowChoreographer.setPaused(true);
        // These static singletons outlive a single test, so clearing them stops one test's
        // listener, stored last-run time or cached profile from leaking into the next.
        BatteryOptionBuilder.instance = null;
        BatteryPrefManager.instance = null;
        TaskHandler.instance = null;
        PowerProfile.instance = null;
    }

    /** Starts the boost the way the home screen does and returns the screen it opens. */
    private ActivityController<BatteryOptimizeActivity> startBoost(int level, int apps) {
        // A sticky ACTION_BATTERY_CHANGED with the given level and no power source is what a later
        // sticky read of the battery state returns; the level scales the extended time.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Each fake app is installed and also reported as a running process with pid 1000 + i, so
        // the boost finds exactly apps packages to stop.
        for (int i = 0; i < apps; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
            processes.add(new ActivityManager.RunningAppProcessInfo(info.packageName, 1000 + i, new String[] {info.packageName}));
        }
        // The activity-manager shadow returns this list as the running processes.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // A plain activity launches the boost, as the home screen would, so the builder's start
        // can be checked through that activity's started intents.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BatteryOptionBuilder.get().setListener((activity, isOptimized) -> {
            finishedWith = activity;
            optimized = isOptimized;
        }).start(home);
        // The boost screen must be reached by an intent from the builder; building it from that
        // same intent passes on whatever extras the builder set.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(BatteryOptimizeActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BatteryOptimizeActivity.class, started).setup();
    }

    /** Runs the main thread (and draws the screen, which starts view animations) until done. */
    private static void drive(Activity activity, BooleanSupplier done, long maxMs) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        // An off-screen 480x800 bitmap is enough for decor.draw to run the view tree.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // The step count is in looper time: maxMs 30_000 allows 600 steps of 50 ms; the loop also
        // stops early once done holds.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 50) {
            // The short real sleep gives background work time to post its results before the
            // looper is advanced.
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            // As the view root does for each frame: the drawing time that view animations run by.
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // Drawing each frame is what starts and steps the view animations, so without it the
            // animation-driven flow would never reach its end.
            decor.draw(canvas);
        }
        // Checked again after the loop so running out of time fails the test rather than passing
        // silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void boostKillsRunningAppsShowsTheExtendedTimeAndHandsOff() throws Exception {
        // 80% battery and three running apps, so the boost cannot take the skip path.
        BatteryOptimizeActivity activity = startBoost(80, 3).get();
        drive(activity, () -> optimized != null, 30_000);

        assertSame(activity, finishedWith);
        // False marks a boost that actually ran; the skip path reports true.
        assertFalse(optimized);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the last package passed to killBackgroundProcesses, so any of the
        // fake packages proves apps were stopped.
        assertTrue(shadowOf(am).getBackgroundPackage().startsWith("com.example.app"));
        long saved = BatteryPrefManager.get(app).getTimeIncrement();
        assertEquals(activity.timeIncrement, saved);
        // The label shows whole minutes: a saved 720 s reads "12".
        assertEquals(String.valueOf(saved / 60), ((TextView) activity.findViewById(R.id.tv_extended_time)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_extended_time).getVisibility());
        // Once a run is saved, the prefs treat the device as optimized, which is what makes a
        // rerun inside four hours skip.
        assertTrue(BatteryPrefManager.get(app).isOptimized());
    }

    @Test
    public void withinFourHoursOfTheLastRunTheBoostIsSkipped() throws Exception {
        // Three hours ago falls inside the four-hour window, so the screen reports true at once
        // and kills nothing.
        BatteryPrefManager.get(app).setLastOptimizeTime(System.currentTimeMillis() - 3 * 3600_000L);
        BatteryOptimizeActivity activity = startBoost(80, 3).get();
        drive(activity, () -> optimized != null, 5_000);

        assertTrue(optimized);
        assertNull(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void fourHourWindow() {
        BatteryPrefManager prefs = BatteryPrefManager.get(app);
        // With no last-run time stored, the prefs report not optimized.
        assertFalse(prefs.isOptimized());
        // One minute inside the four-hour limit still counts as optimized; one minute past it does
        // not.
        prefs.setLastOptimizeTime(System.currentTimeMillis() - 4 * 3600_000L + 60_000);
        assertTrue(prefs.isOptimized());
        prefs.setLastOptimizeTime(System.currentTimeMillis() - 4 * 3600_000L - 60_000);
        assertFalse(prefs.isOptimized());
    }

    @Test
    public void withNoOtherAppRunningTheScreenCloses() throws Exception {
        BatteryOptimizeActivity activity = startBoost(80, 0).get();
        // With no other app running, the screen finishes by itself and never calls the listener.
        drive(activity, activity::isFinishing, 5_000);
        assertNull(optimized);
    }

    /** The extended time is computed once the apps are loaded, before the animation runs. */
    private int extendedTime(int level, int apps) throws Exception {
        BatteryOptimizeActivity activity = startBoost(level, apps).get();
        // timeIncrement is 0 until computed, so a nonzero value ends the wait.
        drive(activity, () -> activity.timeIncrement != 0, 5_000);
        return activity.timeIncrement;
    }

    @Test
    public void fewAppsGiveSixToElevenMinutesEachScaledByLevel() throws Exception {
        int seconds = extendedTime(100, 2);
        // Each app is worth 6 to 11 minutes, so two apps at 100% give 720 to 1320 s, always a
        // whole number of minutes.
        assertTrue(seconds + " s", seconds >= 2 * 6 * 60 && seconds <= 2 * 11 * 60 && seconds % 60 == 0);
    }

    @Test
    public void underAMinuteIsRaisedToTenToFourteenMinutes() throws Exception {
        int seconds = extendedTime(1, 2);
        // At 1% the scaled result drops under a minute and is raised into 600 to 840 s.
        assertTrue(seconds + " s", seconds >= 600 && seconds <= 840);
    }

    @Test
    public void manyAppsGiveTheTimeSinceTheLastRunScaledByLevel() throws Exception {
        // Five hours since the last run is 18000 s; scaled by 50% that gives 9000 s, with 5 s
        // allowed for the clock moving during the test.
        BatteryPrefManager.get(app).setLastOptimizeTime(System.currentTimeMillis() - 5 * 3600_000L);
        int seconds = extendedTime(50, 6);
        assertTrue(seconds + " s", Math.abs(seconds - 9000) <= 5);
    }

    @Test
    public void manyAppsOnTheFirstRunAreCappedNearThreeHours() throws Exception {
        // With no last run stored, six apps at 50% must land between 9660 and 10620 s, that is 161
        // to 177 minutes.
        int seconds = extendedTime(50, 6);
        assertTrue(seconds + " s", seconds >= 9660 && seconds <= 10620);
    }
}
