/*
 * Robolectric tests that drive LockService from outside. Setup writes one locked package, lock
 * type 0 and a hashed PIN "1234" to Prefs, loads the theme and creates the service. It then keeps
 * the service's monitor task and stops its timer, so each test runs a tick by hand or calls
 * onForegroundAppChanged directly. Settings reach the service as broadcasts scoped to this
 * package, followed by idling the main looper. Outcomes are read from started activities,
 * notifications, jobs, alarms and the overlay views. Together the tests cover the three relock
 * modes, settings sync, the overlay fallback, the device lock screen and the paths that start the
 * service again.
 */
package valvinex.applocker.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.LockScreenOverlay;
import unnamed.PasswordHasher;
import valvinex.applocker.LockWindowActivity;
import valvinex.applocker.R;
import valvinex.applocker.ThemeActivityAppLock;
import valvinex.applocker.core.daemon.DaemonService;
import valvinex.applocker.features.lockscreen.LockScreenService;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    /**
     * The only package the tests lock; every relock check watches for it.
     */
    private static final String LOCKED = "com.example.locked";

    private final Application app = RuntimeEnvironment.getApplication();
    private LockService service;
    private TimerTask tick;

    @Before
    public void setUp() {
        // Prefs are written before the service is created. A later test shows that syncing an
        // empty set falls back to this stored value.
        Prefs.setLockedApps(app, Collections.singleton(LOCKED));
        Prefs.setLockType(app, 0);
        Prefs.setPinPassword(app, PasswordHasher.hash("1234"));
        ThemeManager.instance().loadTheme(app);
        service = Robolectric.buildService(LockService.class).create().get();
        // The monitor's timer thread is stopped; the tests run its tick themselves.
        tick = service.monitorTask;
        service.stopMonitor();
    }

    @After
    public void tearDown() {
        // Some tests start the monitor again, so it is stopped once more here.
        service.stopMonitor();
    }

    private void send(Intent intent) {
        // Idling right after sending makes the receiver run before the caller asserts on the
        // result.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(getMainLooper()).idle();
    }

    /** The app comes (back) to the front; true when that starts the lock window. */
    private boolean locksWhenOpened() {
        // Passing through the launcher first makes each call a fresh switch to LOCKED, even when
        // LOCKED was the last app seen.
        service.onForegroundAppChanged("com.android.launcher");
        service.onForegroundAppChanged(LOCKED);
        // 300 ms is enough for the lock window to start, but well short of the 1600 ms after which
        // the overlay fallback shows.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        boolean locked = false;
        Intent started;
        // Drains every started activity, so leftovers never leak into the next call, and reports
        // whether any of them was the lock window.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            locked |= LockWindowActivity.class.getName().equals(started.getComponent().getClassName());
        }
        return locked;
    }

    private void enterPin(LockScreenOverlay overlay, String pin) {
        // The array is indexed by digit value, so digit - '0' picks the key; for "1234" it clicks
        // iv_num_1, iv_num_2, iv_num_3 and iv_num_4.
        int[] keys = {R.id.iv_num_0, R.id.iv_num_1, R.id.iv_num_2, R.id.iv_num_3, R.id.iv_num_4,
                R.id.iv_num_5, R.id.iv_num_6, R.id.iv_num_7, R.id.iv_num_8, R.id.iv_num_9};
        for (char digit : pin.toCharArray()) {
            overlay.pinView.findViewById(keys[digit - '0']).performClick();
        }
        shadowOf(getMainLooper()).idle();
    }

    private void unlock() {
        // Mimics the lock window opening and then reporting a correct unlock, the order the
        // service receives when a user unlocks.
        send(new Intent("intent_open_lock_window_activity"));
        send(new Intent("intent_open_app_success"));
    }

    @Test
    public void lockedAppOnTopStartsTheLockWindow() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Creating the service alone already registers channel "<package>.1000", posts a
        // foreground notification and schedules job 1 for JobSchedulerService.
        assertNotNull(notifications.getNotificationChannel(app.getPackageName() + ".1000"));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(JobSchedulerService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(1).getService().getClassName());

        // The tick reads usage events, so a MOVE_TO_FOREGROUND event stamped now is what it sees
        // as LOCKED coming to the front.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(LOCKED).setClass(LOCKED + ".MainActivity").setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        tick.run();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockWindowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LOCKED, started.getStringExtra("current_package_name_lock_window"));
    }

    @Test
    public void modeZeroLocksEveryTime() {
        assertTrue(locksWhenOpened());
        unlock();
        // In mode 0, an unlock does not carry over: the next opening locks again.
        assertTrue(locksWhenOpened());
    }

    @Test
    public void modeOneLocksAgainOnlyAfterScreenOff() {
        send(new Intent("intent_switch_lock_mode").putExtra("intent_switch_lock_mode_key", 1));
        assertTrue(locksWhenOpened());
        unlock();
        // In mode 1 the unlock holds while the screen stays on; a screen-off broadcast ends it.
        assertFalse(locksWhenOpened());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        assertTrue(locksWhenOpened());
    }

    @Test
    public void modeTwoLocksAgainAfterTheSavedDelay() {
        send(new Intent("intent_switch_lock_mode").putExtra("intent_switch_lock_mode_key", 2)
                .putExtra("intent_delay_lock_time_key", 60000L));
        assertEquals(60000L, Prefs.getLockDelay(app));
        assertTrue(locksWhenOpened());
        unlock();
        assertFalse(locksWhenOpened());
        // Back-dating the unlock to 61,000 ms ago makes it older than the 60,000 ms delay, so the
        // next opening locks again.
        service.unlockTimes.put(LOCKED, System.currentTimeMillis() - 61000L);
        assertTrue(locksWhenOpened());
    }

    @Test
    public void settingsBroadcastsReachTheService() {
        HashSet<String> apps = new HashSet<>(Collections.singleton("com.example.other"));
        // A non-empty synced set replaces the locked apps.
        send(new Intent("intent_sync_locked_apps").putExtra("intent_sync_locked_apps_key", apps));
        assertEquals(apps, service.lockedApps);
        // An empty set does not clear the locked apps: the service falls back to the set stored in
        // Prefs.
        send(new Intent("intent_sync_locked_apps").putExtra("intent_sync_locked_apps_key", new HashSet<String>()));
        assertEquals(Collections.singleton(LOCKED), service.lockedApps);

        send(new Intent("intent_new_theme_action"));
        // The theme broadcast posts notification 1001 on channel "<package>.1001", and tapping it
        // opens ThemeActivityAppLock.
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        assertEquals(app.getPackageName() + ".1001", notice.getChannelId());
        assertEquals(ThemeActivityAppLock.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void overlayTakesOverWhenTheLockWindowDoesNotComeUp() {
        // No switch through the launcher and no activity ever resumes, so after 1600 ms the
        // service flags deviceError and attaches its own overlay.
        service.onForegroundAppChanged(LOCKED);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(service.deviceError);
        assertTrue(service.lockWindow.rootView.isAttachedToWindow());

        // The intruder broadcast sets the threshold to 4 and resets the failed count to 0.
        send(new Intent("intent_intruder_attempt").putExtra("IntruderAttempts", 4));
        assertEquals(4, service.lockWindow.intruderThreshold);
        assertEquals(0, service.lockWindow.failedAttempts);

        enterPin(service.lockWindow, "1234");
        assertTrue(service.lockWindow.isDismissed());
        assertFalse(service.lockWindow.rootView.isAttachedToWindow());
    }

    @Test
    public void screenOffShowsTheDeviceLockScreenUntilTheRightPinEvenAfterScreenOn() {
        LockScreenService lockScreen = Robolectric.buildService(LockScreenService.class).create().get();
        // Binding to LockScreenService hands back this instance's binder, so the LockService
        // connection reaches the lock screen built just above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LockScreenService.class),
                new ComponentName(app, LockScreenService.class), lockScreen.onBind(null));
        // Both the stored pref and the enable broadcast are set, before the screen events are
        // sent.
        Prefs.enabledPasswordOnLockscreen(app, true);
        send(new Intent("intent_lockscreen_enable").putExtra("LockScreenEnabled", true));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        // The monitor is stopped before the PIN checks, so only the typed digits act on the lock
        // screen.
        service.stopMonitor();
        assertFalse(lockScreen.lockScreen.isDismissed());
        enterPin(lockScreen.lockScreen, "9999");
        // A wrong PIN leaves the lock screen attached; only "1234" dismisses it.
        assertTrue(lockScreen.lockScreen.rootView.isAttachedToWindow());
        enterPin(lockScreen.lockScreen, "1234");
        assertTrue(lockScreen.lockScreen.isDismissed());

        // Destroying the service stops its monitor and lets go of the lock screen.
        service.startMonitor();
        // The timer is kept so the test can show that onDestroy cancelled it: java.util.Timer
        // throws IllegalStateException when scheduling on a cancelled timer.
        Timer monitor = service.monitorTimer;
        service.onDestroy();
        assertThrows(IllegalStateException.class, () -> monitor.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        // The screen receiver's connection to the lock screen must be among the unbound
        // connections.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(service.screenReceiver.lockScreenConnection));
    }

    @Test
    public void keepAliveJobRecoveryAndDaemonStartTheServiceAgain() {
        // Cleared so the next started service read below is the one the job starts.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // RecoveryService starts the service again on creation and marks the intent with the
        // boolean extra "RecoveryService".
        Robolectric.buildService(RecoveryService.class).create();
        Intent recovered = shadowOf(app).getNextStartedService();
        assertTrue(recovered.getBooleanExtra("RecoveryService", false));

        // A start command with flags 0 and start id 1 makes the daemon start LockService and
        // schedule an alarm.
        Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }
}
