/*
 * Robolectric tests for the screen that recommends apps to protect, built over two installed
 * launcher apps. Each test opens it through open(), which waits for the background load, then
 * checks the Protect label, the row clicks and what protecting does with and without notification
 * access. Without access the user is sent to the listener settings and then a guide, and the save,
 * the cleaner switch and the start of the manager wait until access is granted. A later visit with
 * apps saved skips the list and forwards straight to the manager.
 */
package valvinex.messagesecurity.features.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valvinex.messagesecurity.MsTestSupport.app;
import static valvinex.messagesecurity.MsTestSupport.grantNotificationAccess;
import static valvinex.messagesecurity.MsTestSupport.installLauncherApp;
import static valvinex.messagesecurity.MsTestSupport.setNotificationAccess;
import static valvinex.messagesecurity.MsTestSupport.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

import valvinex.messagesecurity.PermissionListGuideActivityMS;
import valvinex.messagesecurity.R;
import valvinex.messagesecurity.pref.PrefsMesageSecurity;

@RunWith(RobolectricTestRunner.class)
public class MessageRecommendAppsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Exactly two launcher apps are installed, so the adapter lists two rows. Access is set
        // here, and only the tests that call grantNotificationAccess have it.
        installLauncherApp("com.whatsapp", "WhatsApp");
        installLauncherApp("com.example.notes", "Notes");
        setNotificationAccess("");
    }

    private MessageRecommendAppsActivity open() throws InterruptedException {
        MessageRecommendAppsActivity activity = Robolectric.buildActivity(MessageRecommendAppsActivity.class).setup().get();
        // The adapter fills after setup returns, so the tests poll until both apps are listed.
        waitFor(() -> activity.recommendMessageAppAdapter.getCount() == 2);
        return activity;
    }

    @Test
    public void protectWithoutAccessOpensSettingsAndGuideThenSavesOnceGranted() throws Exception {
        MessageRecommendAppsActivity activity = open();
        // One app is checked at start, and the set saved after the grant shows that it is the
        // first installed package.
        assertEquals("Protect (1)", activity.protectView.getText().toString());

        activity.findViewById(R.id.tv_one_tap).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadow.getNextStartedActivity().getAction());
        // The guide is started from delayed work, which 150 ms of looper time is enough to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(PermissionListGuideActivityMS.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        grantNotificationAccess();
        // After the grant, 300 ms of looper time plus polling let the save run. The screen then
        // starts the manager and, after it, this screen again, in that order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> !PrefsMesageSecurity.getLockedApps(app()).isEmpty());
        assertEquals(Collections.singleton("com.whatsapp"), PrefsMesageSecurity.getLockedApps(app()));
        assertTrue(PrefsMesageSecurity.isEnabledNotificationCleaner(app()));
        assertEquals(MessageManagerNotifyCleanActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(MessageRecommendAppsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAccessCheckedAppsAreAddedAndLaterVisitsGoStraightToTheManager() throws Exception {
        grantNotificationAccess();
        MessageRecommendAppsActivity activity = open();
        // With access, the two clicks swap which app is checked: the count stays at 1, and the
        // notes package is what protect saves.
        activity.listView.performItemClick(null, 2, 2);
        activity.listView.performItemClick(null, 1, 1);
        assertEquals("Protect (1)", activity.protectView.getText().toString());

        activity.protect(null);
        waitFor(() -> !PrefsMesageSecurity.getLockedApps(app()).isEmpty());
        assertEquals(Collections.singleton("com.example.notes"), PrefsMesageSecurity.getLockedApps(app()));
        assertEquals(MessageManagerNotifyCleanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // On this later visit, a new instance finishes during setup and starts the manager instead
        // of showing the list.
        MessageRecommendAppsActivity again = Robolectric.buildActivity(MessageRecommendAppsActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MessageManagerNotifyCleanActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void protectTappedTwiceBeforeAccessOpensTheManagerOnceOnGrant() throws Exception {
        MessageRecommendAppsActivity activity = open();
        // Two taps while access is missing both take the no-access path, yet after the grant the
        // manager must start only once.
        activity.findViewById(R.id.tv_one_tap).performClick();
        activity.findViewById(R.id.tv_one_tap).performClick();

        grantNotificationAccess();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> !PrefsMesageSecurity.getLockedApps(app()).isEmpty());
        int managers = 0;
        // Every started intent is drained. The settings intent carries only an action and has no
        // component, hence the null check.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null
                    && MessageManagerNotifyCleanActivity.class.getName().equals(started.getComponent().getClassName())) {
                managers++;
            }
        }
        assertEquals(1, managers);
    }
}
