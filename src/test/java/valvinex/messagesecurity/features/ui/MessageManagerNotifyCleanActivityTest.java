/*
 * Robolectric tests for the notification-cleaner screens: the manager lists messages held by a
 * NotifyService built in the test, and the settings screen edits which apps are locked. The first
 * test feeds the service two notifications and binds it so the activity reaches that same
 * instance. It then drives expand, click, swipe, preview, settings and clean-all against the
 * service's pendingMessages. The other two tests check the locked-app set written when the
 * settings screen is left: it must gain an app row clicked while a header is collapsed, and it
 * must stay unchanged when the screen is left before its app list loads.
 */
package valvinex.messagesecurity.features.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valvinex.messagesecurity.MsTestSupport.app;
import static valvinex.messagesecurity.MsTestSupport.installLauncherApp;
import static valvinex.messagesecurity.MsTestSupport.posted;
import static valvinex.messagesecurity.MsTestSupport.waitFor;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Executor;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.features.NotifyService;
import valvinex.messagesecurity.features.ui.item.MessageSubItem;
import valvinex.messagesecurity.pref.PrefsMesageSecurity;
import valvinex.messagesecurity.utils.ParallelAsyncTaskMS;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerNotifyCleanActivityTest {

    @Test
    public void managerShowsTheServicesMessagesToOpenSwipeAndCleanAll() {
        // Both settings are written before anything is posted, and the checks below expect the
        // service to keep both messages for this package, one of which is left after one swipe.
        PrefsMesageSecurity.enabledNotificationCleaner(app(), true);
        PrefsMesageSecurity.setLockedApps(app(), Collections.singleton("com.example.chat"));
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
        service.onNotificationPosted(posted("com.example.chat", "Ann", 0, 1000));
        service.onNotificationPosted(posted("com.example.chat", "Bob", 0, 5000));
        // Robolectric returns this binder for a bindService to NotifyService, so the activity
        // works with the same service instance whose pendingMessages the test inspects.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), NotifyService.class),
                service.onBind(new Intent("ReadMessages")));

        MessageManagerNotifyCleanActivity activity = Robolectric.buildActivity(MessageManagerNotifyCleanActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup, including Robolectric's
        // delivery of the service connection, before any view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.cleanAllView.getVisibility());
        // The header at position 0 is expanded and the looper idled again, so the count is read
        // after the expansion has been applied.
        activity.flexibleAdapter.expand(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.flexibleAdapter.getItemCount());

        // Position 2 holds the message from the second notification posted.
        MessageSubItem bob = (MessageSubItem) activity.flexibleAdapter.getItem(2);
        assertEquals("Bob", bob.getMessage().title());
        // A click on the row at position 3 must start an activity aimed at the locked package.
        activity.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("com.example.chat", shadowOf(app()).getNextStartedActivity().getPackage());
        // Swiping position 2 left removes that message from the service, so one of the package's
        // two pending messages remains.
        activity.onItemSwipe(2, ItemTouchHelper.LEFT);
        assertEquals(1, service.pendingMessages.get("com.example.chat").size());

        // A click on the sc view must leave the message preview setting off.
        activity.findViewById(R.id.sc).performClick();
        assertFalse(PrefsMesageSecurity.isEnabledMessagePreview(app()));
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        assertEquals(MessageSettingsNotifyCleanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Notification 1001 must be present before clean-all and gone after it, together with an
        // empty pending map and a hidden clean-all view.
        assertNotNull(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1001));
        activity.findViewById(R.id.tv_clean_all).performClick();
        assertTrue(service.pendingMessages.isEmpty());
        assertNull(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1001));
        assertEquals(View.GONE, activity.cleanAllView.getVisibility());
    }

    @Test
    public void settingsSwitchAndAppRowsAreSavedOnLeavingEvenUnderACollapsedHeader() throws Exception {
        // Two launcher apps and one locked package give a settings list of four items once its
        // background load ends, which waitFor polls for because setup returns before the load
        // finishes.
        installLauncherApp("com.example.chat", "Chat");
        installLauncherApp("com.example.mail", "Mail");
        PrefsMesageSecurity.setLockedApps(app(), Collections.singleton("com.example.chat"));
        ActivityController<MessageSettingsNotifyCleanActivity> controller = Robolectric.buildActivity(MessageSettingsNotifyCleanActivity.class).setup();
        MessageSettingsNotifyCleanActivity activity = controller.get();
        waitFor(() -> activity.flexibleAdapter.getItemCount() == 4);

        // A single switch click must both save the cleaner as enabled and relabel the switch.
        activity.switchCompat.performClick();
        assertTrue(PrefsMesageSecurity.isEnabledNotificationCleaner(app()));
        assertEquals("On", activity.switchCompat.getText().toString());

        // Header 0 is collapsed before the click at position 2, and the saved set still gains the
        // mail package, so a selection made while rows are collapsed is kept.
        activity.flexibleAdapter.collapse(0);
        activity.onItemClick(null, 2);
        // Locked apps are read only after pause, stop and destroy, so these checks prove the save
        // on leaving and the intent_msg_config broadcast that is the first one sent.
        controller.pause().stop().destroy();
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat", "com.example.mail")), PrefsMesageSecurity.getLockedApps(app()));
        assertEquals("intent_msg_config", shadowOf(app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void leavingSettingsBeforeTheAppListLoadsKeepsTheLockedApps() throws Exception {
        installLauncherApp("com.example.chat", "Chat");
        PrefsMesageSecurity.setLockedApps(app(), Collections.singleton("com.example.chat"));
        // ParallelAsyncTaskMS.executor is a static field shared by all tests. It is replaced by
        // one that drops every task, so the app list never loads, and restored in finally so later
        // tests still run their background work.
        Executor executor = ParallelAsyncTaskMS.executor;
        ParallelAsyncTaskMS.executor = task -> { };  // the list is still loading when the user leaves
        try {
            Robolectric.buildActivity(MessageSettingsNotifyCleanActivity.class).setup().pause().stop().destroy();
        } finally {
            ParallelAsyncTaskMS.executor = executor;
        }
        // Leaving with no list loaded must keep the stored locked set as it was, not overwrite it
        // with an empty selection.
        assertEquals(Collections.singleton("com.example.chat"), PrefsMesageSecurity.getLockedApps(app()));
    }
}
