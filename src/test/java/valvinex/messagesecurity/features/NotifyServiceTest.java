/*
 * Robolectric tests for NotifyService as a notification listener. Setup turns on the notification
 * cleaner and protects one chat app before creating the service, so the service starts with that
 * configuration. Notifications from protected apps are kept in pendingMessages and summarised in
 * notification 1001. Notifications from apps on the hide list go into the NmNotificationHideHelper
 * store and are summarised in notification 15123, whose buttons start activities. Separate tests
 * check NotificationParser's big-text fallback and MessageUtils' date formatting.
 */
package valvinex.messagesecurity.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valvinex.messagesecurity.MsTestSupport.app;
import static valvinex.messagesecurity.MsTestSupport.posted;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.features.helper.NotificationParser;
import valvinex.messagesecurity.notificationhide.obj.NmNotificationHideHelper;
import valvinex.messagesecurity.notificationhide.obj.NmNotificationHideObj;
import valvinex.messagesecurity.pref.PrefsMesageSecurity;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {
    private NotifyService service;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        // Both prefs are written before the service is created, so they are in place when it
        // starts.
        PrefsMesageSecurity.enabledNotificationCleaner(app(), true);
        PrefsMesageSecurity.setLockedApps(app(), Collections.singleton("com.example.chat"));
        service = Robolectric.buildService(NotifyService.class).create().get();
        notificationManager = app().getSystemService(NotificationManager.class);
    }

    @Test
    public void protectedAppsMessageIsKeptAndSummarised() {
        service.onNotificationPosted(posted("com.example.chat", "Ann", 0, 1000));

        assertEquals("Ann", service.pendingMessages.get("com.example.chat").get(0).title());
        // Keeping a message also posts summary notification 1001.
        assertNotNull(shadowOf(notificationManager).getNotification(1001));
    }

    @Test
    public void takesOnlyNewClearableMessagesOfProtectedApps() {
        // Of these five, only the first is kept: the repeat from Ann at 1100, the ongoing Bob, the
        // untitled post and the unprotected mail app are all turned away.
        service.onNotificationPosted(posted("com.example.chat", "Ann", 0, 1000));
        service.onNotificationPosted(posted("com.example.chat", "Ann", 0, 1100));
        service.onNotificationPosted(posted("com.example.chat", "Bob", Notification.FLAG_ONGOING_EVENT, 5000));
        service.onNotificationPosted(posted("com.example.chat", null, 0, 9000));
        service.onNotificationPosted(posted("com.example.mail", "Cid", 0, 5000));
        assertEquals(1, service.pendingMessages.get("com.example.chat").size());
        assertNull(service.pendingMessages.get("com.example.mail"));

        // Changing the pref alone is not enough; the intent_msg_config broadcast, plus idling the
        // main looper, makes the service read it again.
        PrefsMesageSecurity.setLockedApps(app(), Collections.singleton("com.example.mail"));
        app().sendBroadcast(new Intent("intent_msg_config"));
        shadowOf(Looper.getMainLooper()).idle();
        service.onNotificationPosted(posted("com.example.mail", "Cid", 0, 5000));
        assertEquals(1, service.pendingMessages.get("com.example.mail").size());
    }

    @Test
    public void hidesOnlyTheChosenAppsNotificationsIntoTheStore() {
        // The hide list is a single string with package names separated by semicolons.
        PrefsMesageSecurity.setStringAppNotify(app(), "com.example.news;com.example.shop");
        SpannableString title = new SpannableString("Sale");
        // The stored title is asserted as plain "Sale", so the bold span is not carried into the
        // store.
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        service.onNotificationPosted(posted("com.example.shop", title, 0, 1000));
        // "com.example" is only a prefix of the listed names and is not hidden, so a package must
        // match a list entry in full.
        service.onNotificationPosted(posted("com.example", "Part of a name", 0, 1000));
        // Ongoing notifications are not hidden even when their app is on the list.
        service.onNotificationPosted(posted("com.example.news", "Live", Notification.FLAG_ONGOING_EVENT, 1000));

        List<NmNotificationHideObj> rows = new NmNotificationHideHelper(app()).getAllNotificationHide();
        assertEquals(1, rows.size());
        assertEquals("Sale", rows.get(0).getTitle());
        assertEquals("com.example.shop", rows.get(0).getPackageName());
        // The stored date is the notification's when value, written as a string.
        assertEquals("1000", rows.get(0).getDateTime());
        assertNotNull(shadowOf(notificationManager).getNotification(15123));
    }

    @Test
    @Config(instrumentedPackages = "valvinex.messagesecurity.features")  // its clock is then the test's
    public void hiddenSummaryOpensTheListAndClearsFromItsOwnTaps() {
        PrefsMesageSecurity.setStringAppNotify(app(), "com.example.shop");
        service.onNotificationPosted(posted("com.example.shop", "Sale", 0, 1000));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        service.onNotificationPosted(posted("com.example.shop", "Cart", 0, 1001));

        // Applying the summary's RemoteViews inflates real views, so clicking them fires their
        // pending intents as activity starts.
        View summary = shadowOf(notificationManager).getNotification(15123).contentView.apply(app(), null);
        summary.findViewById(R.id.root_noti_layout).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("notifi_hide", false));
        // The body tap opens the list without the clear flag; only the clear button sets
        // "clear_notifi".
        assertFalse(open.getBooleanExtra("clear_notifi", false));
        summary.findViewById(R.id.tv_clear).performClick();
        assertTrue(shadowOf(app()).getNextStartedActivity().getBooleanExtra("clear_notifi", false));
    }

    @Test
    public void bigTextBodyIsReadWithoutPlainText() {
        Notification notification = new Notification.Builder(app(), "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Ann").setStyle(new Notification.BigTextStyle().bigText("long body")).build();
        // The notification has no plain content text, so the summary text must come from the
        // big-text style.
        assertEquals("long body", NotificationParser.parse(new StatusBarNotification("com.example.chat",
                "com.example.chat", 1, null, 0, 0, notification, Process.myUserHandle(), null, 0)).summaryText());
    }

    @Test
    public void aMessageFromTheSameDayOfAnEarlierYearShowsItsDate() {
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.YEAR, -1);
        // The same day a year ago is formatted as "MM-dd" in the default locale, not as a time of
        // day.
        assertEquals(new SimpleDateFormat("MM-dd", Locale.getDefault()).format(earlier.getTime()),
                MessageUtils.formatTime(earlier.getTimeInMillis()));
    }
}
