/*
 * Drives the recents-screen guide activity under Robolectric. Setup plays the animation, and the
 * OK button shows the first hint. A foreground event for the system recents activity is recorded
 * in the shadow UsageStatsManager around a pause and stop. That event leads to a saved preference,
 * a second hint and a Done button that closes the screen. The second test checks that the checks
 * started by one stop are not used up by an earlier stop. Time only moves when the main looper is
 * idled, so every wait is an explicit idleFor.
 */
package valvinex.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.os.Looper;
import android.widget.Button;

import com.airbnb.lottie.LottieTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.concurrent.Executor;

import valvinex.applocker.pref.Prefs;

@RunWith(RobolectricTestRunner.class)
public class LockedInRecentsActivityAppLockTest {

    /** The guide plays, hints, sees the recents screen and remembers the visit. */
    @Test
    public void guideSeesTheRecentsScreenAndRemembersIt() {
        Executor lottieLoader = LottieTask.EXECUTOR;
        // Running Lottie tasks inline makes the animation load during setup on this thread. The
        // finally block puts the shared static executor back even if setup throws, so other tests
        // keep the original loader.
        LottieTask.EXECUTOR = Runnable::run;
        ActivityController<LockedInRecentsActivityAppLock> controller;
        try {
            controller = Robolectric.buildActivity(LockedInRecentsActivityAppLock.class).setup();
        } finally {
            LottieTask.EXECUTOR = lottieLoader;
        }
        LockedInRecentsActivityAppLock activity = controller.get();
        assertEquals(activity.getString(R.string.whitelist), activity.titleView.getText().toString());
        // Advancing the main looper by 500 ms lets the animation run frames, so its progress rises
        // above zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.lottieView.getProgress() > 0f);

        Button ok = activity.findViewById(R.id.bt_ok);
        ok.performClick();
        assertEquals(activity.getString(R.string.lock_recent_1), ShadowToast.getTextOfLatestToast());

        // The user opens the recents screen and stays there.
        openRecentsScreen();
        controller.pause();
        // The recents event is recorded before pause. The looper is then advanced 3 s before stop
        // and 300 ms after it, so work the activity posts in the background gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(Prefs.getPreLockedRecent(activity));
        assertEquals(activity.getString(R.string.lock_recent_2), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.done), ok.getText().toString());

        ok.performClick();
        assertTrue(activity.isFinishing());
    }

    private static void openRecentsScreen() {
        UsageStatsManager usage = RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class);
        // The shadow hands this event back from usage queries. It names the system UI recents
        // activity as moved to the foreground at the current time.
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("com.android.systemui")
                .setClass("com.android.systemui.recents.RecentsActivity")
                .setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    /** Every stop polls afresh, so a later visit still sees the recents screen. */
    @Test
    public void eachStopStartsAFreshRoundOfPolls() {
        ActivityController<LockedInRecentsActivityAppLock> controller =
                Robolectric.buildActivity(LockedInRecentsActivityAppLock.class).setup();
        controller.pause().stop();
        // No event is recorded yet, so this first round of checks finds no recents screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.restart().resume().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The event appears only after the second stop. recentsConfirmed can therefore only turn
        // true if that stop started new checks.
        openRecentsScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(controller.get().recentsConfirmed);
    }
}
