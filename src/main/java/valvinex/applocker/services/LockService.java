/*
 * Polls which app is in the foreground and, when a package in the locked set comes up, asks for a
 * lock screen according to the current lock mode. Each change flows from the 200 ms timer task, or
 * from an accessibility start command, into onForegroundAppChanged, which posts message 1 (show)
 * or 2 (hide) to messageHandler. The handler first tries LockWindowActivity; if that activity
 * never reports itself, deviceError is set and a LockScreenOverlay is drawn instead. Broadcast
 * receivers replace the locked set, mode, delay and overlay settings, and pause or resume polling
 * on screen off and on. A successful unlock comes back through onAttemptSucceeded, which records
 * the app so modes 1 and 2 can skip the next lock.
 */
package valvinex.applocker.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import valvinex.applocker.LockWindowActivity;
import valvinex.applocker.R;
import valvinex.applocker.core.daemon.DaemonService;
import valvinex.applocker.features.intruder.IntruderAlertActivity;
import valvinex.applocker.features.lockscreen.LockScreenService;
import valvinex.applocker.features.lockscreen.fingerprint.FakeFingerprintActivity;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;
import valvinex.applocker.receivers.SyncAlarmReceiver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import valvinex.applocker.receivers.PackageAddedReceiver;
import unnamed.ForegroundAppMonitor;
import unnamed.ILockScreenService;
import unnamed.LockScreenOverlay;
import unnamed.Logger;
import unnamed.NotificationHelper;

public class LockService extends Service implements LockScreenOverlay.AttemptListener {

    /**
     * Handles the app's own action strings. It is registered in registerReceivers and unregistered
     * in onDestroy, so initService must have run before the service is destroyed.
     */
    public IntentActionReceiver intentReceiver;

    public ScreenReceiver screenReceiver;
    public PackageAddedReceiver packageAddedReceiver;



    /**
     * The timer and its task are always created together by startMonitor and set to null together
     * by stopMonitor.
     */
    public Timer              monitorTimer;

    public TimerTask          monitorTask;

    public ForegroundAppMonitor foregroundMonitor;

    /**
     * Package names to guard. They are loaded from Prefs in initService and replaced as a whole by
     * intent_sync_locked_apps while holding the service lock.
     */
    public HashSet<String> lockedApps   = new HashSet<>();

    /**
     * Mode 1 record of apps unlocked since the last screen off. SCREEN_OFF clears it, so each app
     * asks once per screen session.
     */
    public HashSet<String> unlockedApps = new HashSet<>();

    /**
     * The last foreground package, compared on every tick to detect a change. Screen off sets it
     * to "" so the first app seen afterwards always counts as new.
     */
    public String          currentPackage;

    /**
     * Set to false when the lock activity is launched and true after a successful unlock.
     * checkAndShowWindow does not relaunch while it is true.
     */
    public boolean         currentUnlocked = false;

    /**
     * The package the pending lock UI was raised for. Message 2 clears it, and a repeat tick on
     * the same package compares against it to restart the fingerprint scan.
     */
    public String          pendingPackage;

    /**
     * Mode 2 times, in milliseconds, of each app's last unlock. An entry is removed once the delay
     * has passed, so the next visit locks again.
     */
    public HashMap<String, Long> unlockTimes = new HashMap<>();

    public int  lockMode;

    /**
     * Delay in milliseconds for mode 2. A switch intent without the delay extra uses 60000.
     */
    public long lockDelay;

    public boolean lockscreenEnabled;

    /**
     * Becomes true when the lock activity did not announce itself within 1.5 s of a lock request.
     * From then on the overlay path is used, and settings broadcasts are applied to lockWindow.
     */
    public boolean deviceError = false;

    public LockScreenOverlay lockWindow;

    /**
     * Set by the intent_open_lock_window_activity broadcast and read by checkAndShowWindow to
     * decide whether the activity path works.
     */
    public boolean lockWindowRequested = false;

    /**
     * On Lollipop and later it schedules job id 1 to repeat. It uses the platform minimum period
     * and flex on N and later, and 90 s before that. Older devices use a repeating alarm to
     * SyncAlarmReceiver, first fired 100 ms from now and then about every 90 s, and they also
     * start DaemonService.
     */
    public void scheduleSyncJob() {
        /*
         * schedule sync job
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getApplication(), JobSchedulerService.class));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
            } else {
                builder.setPeriodic(90 * 1000);
            }

            builder.setRequiresCharging(false);
            // A persisted job survives a reboot, which the platform allows only when the app holds
            // RECEIVE_BOOT_COMPLETED.
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            builder.setRequiresDeviceIdle(false);

            // Scheduling failures are only printed, so initService still goes on to finish.
            try {
                JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 100, 90 * 1000, PendingIntent.getBroadcast(this, 0, new Intent(this, SyncAlarmReceiver.class), 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /*
         * Start daemon service on old devices
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                startService(new Intent(this, DaemonService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void registerReceivers(){
        /* register any intent action need to handle */
        IntentFilter intentFilter          = new IntentFilter();
        intentFilter.addAction("intent_sync_locked_apps");
        intentFilter.addAction("intent_switch_lock_mode");
        intentFilter.addAction("intent_switch_theme");
        intentFilter.addAction("intent_vibrate_enabled");
        intentFilter.addAction("intent_In_Stealth_Mode");
        intentFilter.addAction("intent_new_theme_action");
        intentFilter.addAction("intent_open_app_success");
        intentFilter.addAction("intent_open_lock_window_activity");
        intentFilter.addAction("intent_lockscreen_enable");
        intentFilter.addAction("intent_paid_for_ad");
        intentFilter.addAction("intent_fingerprint");
        intentFilter.addAction("intent_intruder_enable");
        intentFilter.addAction("intent_intruder_attempt");

        intentReceiver          = new IntentActionReceiver();
        // Android 13 and later require an explicit export flag for runtime receivers. Older
        // versions restrict senders to holders of the given permission string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(intentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(intentReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        /* register screen state change */
        IntentFilter screenFilter          = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.setPriority(999);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenFilter);

        /* a newly installed app: PackageAddedReceiver asks to lock it when that setting is on */
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        packageAddedReceiver = new PackageAddedReceiver();
        registerReceiver(packageAddedReceiver, packageFilter);

    }

    /**
     * Calls stopMonitor first, so repeated screen-on events or start_monitor commands never leave
     * two timers running. The first run comes after 600 ms and then every 200 ms on the Timer's
     * own thread, which is why onForegroundAppChanged and onAttemptSucceeded are synchronized.
     */
    public void startMonitor() {
        // Stop any previous monitor
        stopMonitor();

        monitorTask = new TimerTask() {
            @Override
            public void run() {
                String topApp = foregroundMonitor.getTopPackageName();

                /*
                 * On Android 9+ close the recent task when a launcher, recents screen or system UI is on top
                 */

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // On Android 9 and later, when one of these launcher, recents or system UI
                    // packages is on top, clearAppTasks finishes this app's first task.
                    if ("com.sec.android.app.launcher".equals(topApp)
                            || "com.coloros.recents".equals(topApp)
                            || "com.android.systemui".equals(topApp))
                        clearAppTasks();
                }

                // Before the overlay fallback, ticks are ignored while LockWindowActivity,
                // FakeFingerprintActivity or IntruderAlertActivity is on top, so the lock activity
                // itself is not read as leaving the locked app. In overlay mode LockWindowActivity
                // is no longer excluded.
                if (!deviceError) {
                    /*
                     * skip the change while one of the lock activities is on top
                     */
                    if (!isLockActivityOnTop(topApp)) {
                        onForegroundAppChanged(topApp);
                    }
                } else {
                    if (!isSecurityActivityOnTop(topApp)) {
                        onForegroundAppChanged(topApp);
                    }
                }
            }
        };

        monitorTimer = new Timer();

        monitorTimer.schedule(monitorTask, 600, 200);
    }

    /**
     * Does nothing when no monitor is running. Both references are cleared so startMonitor can
     * build fresh ones.
     */
    public void stopMonitor() {
        try {
            if (monitorTimer != null) {
                monitorTimer.cancel();
                monitorTimer = null;
            }
            if (monitorTask != null) {
                monitorTask.cancel();
                monitorTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, take mode 2 with lockDelay 60000 and an unlock at t=0. A return at t=45000
     * gives elapse 45000, which is not greater than 60000, so no lock. A return at t=70000 sends
     * message 1 and removes the entry.
     */
    public synchronized void onForegroundAppChanged(String topApp) {

        // A null result means the top package could not be read; that tick is skipped and
        // currentPackage is left unchanged.
        if (topApp == null) return;

        // Switching from a locked app to another locked app sends message 2 for the old one and
        // then message 1 for the new one, in that order on the handler queue.
        if (!topApp.equals(currentPackage)) {

            // Locked app went to background
            if (lockedApps.contains(currentPackage)) {
                messageHandler.sendEmptyMessage(2);
            }
            // Mode 0 locks on every entry. Mode 1 skips apps in unlockedApps. Mode 2 locks on the
            // first visit and again only after lockDelay has passed since the last unlock.
            if (lockedApps.contains(topApp)) {
                // Lock according to the current lock mode (0: instantly, 1: once, 2: after a delay)
                if (lockMode == 0) {
                    currentPackage = topApp;
                    messageHandler.sendEmptyMessage(1);
                } else if (lockMode == 1) {
                    if (!unlockedApps.contains(topApp)) {
                        currentPackage = topApp;
                        messageHandler.sendEmptyMessage(1);
                    }
                } else if (lockMode == 2) {
                    if (!unlockTimes.containsKey(topApp)) {
                        messageHandler.sendEmptyMessage(1);
                    } else {
                        long elapse = System.currentTimeMillis() - unlockTimes.get(topApp);

                        if (elapse > lockDelay) {
                            currentPackage = topApp;
                            messageHandler.sendEmptyMessage(1);

                            // Relock the app
                            unlockTimes.remove(topApp);
                        }
                    }
                }
            }
        }
        else {
            // Active LockWindow to start fingerprint scan

            if (currentPackage.equals(pendingPackage)) {
                // The same package seen again while its lock is pending restarts the overlay
                // fingerprint scan. This repeats on each tick for as long as the app stays on top.
                if (lockWindow != null) {
                    lockWindow.startFingerprint();
                }
            }

        }
        // Recorded on every non-null tick, so the next tick compares against it.
        currentPackage = topApp;

    }

    /**
     * Captures the package the lock is for. FLAG_ACTIVITY_NEW_TASK is required to start an
     * activity from a service context.
     */
    public final void launchLockWindow() {
        pendingPackage  = currentPackage;
        currentUnlocked = false;

        Intent intent = new Intent(this, LockWindowActivity.class);

        intent.putExtra("current_package_name_lock_window", pendingPackage);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }

    /**
     * On N_MR1 and later the service posts its own notification with id 1000 on channel package +
     * ".1000". Older versions hand off to EcmoService. Any failure is only printed.
     */
    public final void startForegroundNotification() {
        /* Start foreground service to avoid unexpected kill */
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                try {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName() + ".1000");
                    builder.setSmallIcon(R.drawable.ic_foreground_noti);
                    builder.setContentTitle("Applock");
                    builder.setContentText("Protect your privacy");
                    builder.setPriority(NotificationCompat.PRIORITY_MIN);

                    startForeground(1000, builder.build());

                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                EcmoService.promoteToForeground(this);
                startService(new Intent(this, EcmoService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters. foregroundMonitor must exist before startMonitor, because the first tick
     * calls it. Prefs are read before receivers and polling start, so the first tick already sees
     * the locked set and mode.
     */
    public final void initService() {
            NotificationHelper.init(this);
            startForegroundNotification();

            foregroundMonitor = new ForegroundAppMonitor(this.getApplicationContext());

            lockedApps.addAll(Prefs.lockedApps(this));
            lockMode = Prefs.lockMode(this);
            lockDelay = Prefs.getLockDelay(this);
            lockscreenEnabled = Prefs.isEnabledLockscreen(this);

            registerReceivers();

            startMonitor();

            scheduleSyncJob();


    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    @Override
    public void onDestroy() {
        // Unbinds only when the lock screen service connection is live, then drops all three
        // receivers. On Android O and lower the service starts itself again.
        stopMonitor();
        if (screenReceiver.lockScreenService != null) {
            unbindService(screenReceiver.lockScreenConnection);
        }
        unregisterReceiver(intentReceiver);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(packageAddedReceiver);
        super.onDestroy();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            startService(new Intent(this.getApplicationContext(), LockService.class));
        }
    }

    /**
     * START_STICKY lets the system recreate the service after a kill with a null intent, which the
     * null check covers. The accessibility action feeds its package into the same path the timer
     * uses.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("start_monitor".equals(intent.getAction())) {
                startMonitor();
            } else if ("stop_monitor".equals(intent.getAction())) {
                stopMonitor();
            } else if ("accessibility__window_action".equals(intent.getAction())) {
                onForegroundAppChanged(intent.getStringExtra("accessibility_packageName"));
            } else if ("phone_state_change".equals(intent.getAction())) {
                // Nothing to do on phone state changes
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class IntentActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            switch (intent.getAction()) {

                case "intent_open_lock_window_activity":
                    lockWindowRequested = true;
                    break;
                case "intent_open_app_success":
                    Logger.log("intent_open_app_success");
                    onAttemptSucceeded();
                    break;
                case "intent_sync_locked_apps":
                    // The cast expects a HashSet; an empty or missing extra reloads the set from
                    // Prefs instead of leaving nothing locked.
                    HashSet<String> apps = (HashSet<String>) intent.getSerializableExtra("intent_sync_locked_apps_key");

                    // Locked together with onForegroundAppChanged, so a timer tick never reads the
                    // set half refilled.
                    synchronized (LockService.this) {
                        lockedApps.clear();

                        // Fall back to the saved locked apps when the extra is missing or empty
                        if (apps == null || apps.size() == 0) {
                            apps = Prefs.lockedApps(LockService.this.getApplicationContext());
                        }
                        lockedApps.addAll(apps);
                    }
                    break;
                case "intent_switch_lock_mode":
                    // Values other than 0, 1 and 2 leave the mode unchanged. Only mode 2 reads the
                    // delay and saves it to Prefs; the mode itself is not saved here.
                    int lockMode = intent.getIntExtra("intent_switch_lock_mode_key", 0);
                    switch (lockMode) {
                        case 0:
                            LockService.this.lockMode = 0;
                            break;
                        case 1:
                            LockService.this.lockMode = 1;
                            break;
                        case 2:
                            LockService.this.lockMode = 2;
                            lockDelay = intent.getLongExtra("intent_delay_lock_time_key", 60000L);
                            Prefs.setLockDelay(LockService.this, lockDelay);
                            break;
                        default:
                            break;
                    }
                    break;
                case "intent_vibrate_enabled":

                    // Like the other overlay settings below, this is applied only when the overlay
                    // is in use (deviceError) and already exists.
                    if (lockWindow != null && deviceError){
                        boolean enable  = intent.getBooleanExtra("VibrateEnabled", true);
                        lockWindow.setTactileFeedback(enable);
                    }
                    break;
                case "intent_switch_theme":
                    // The overlay is released and rebuilt after the theme loads so the new theme
                    // takes effect. Outside overlay mode only the theme is reloaded.
                    ThemeManager.instance().loadTheme(LockService.this);
                    if (lockWindow != null && deviceError) {
                        lockWindow.release();
                    }
                    if (deviceError) {
                        lockWindow = new LockScreenOverlay(LockService.this, LockService.this);
                    }
                    break;
                case "intent_In_Stealth_Mode":
                    if (lockWindow != null && deviceError) {
                        boolean inStealthMode = intent.getBooleanExtra("InStealthMode", true);
                        lockWindow.setStealthMode(inStealthMode);
                    }
                    break;
                case "intent_new_theme_action":
                    ThemeManager.instance().loadTheme(LockService.this.getApplicationContext());
                    NotificationHelper.notifyNewTheme(LockService.this.getApplicationContext());
                    break;
                case "intent_lockscreen_enable":
                    lockscreenEnabled = intent.getBooleanExtra("LockScreenEnabled", false);
                    Prefs.enabledLockscreen(LockService.this, lockscreenEnabled);
                    break;
                case "intent_paid_for_ad":
                    boolean paidForAd = intent.getBooleanExtra("paidForAd", false);
                    if (lockWindow != null && deviceError) {
                        lockWindow.setAdMode(paidForAd);
                    }
                    // When the ad-free state is off, each expiry notice is posted only if its
                    // feature is enabled and its Prefs check passes, and it is then marked through
                    // the matching update call.
                    if (!paidForAd) {
                        if (Prefs.isEnabledNotificationCleaner(LockService.this)) {
                            if (Prefs.getNotifyMsgExpired(LockService.this)){
                                NotificationHelper.notifyCleanerExpired(LockService.this.getApplicationContext());
                                Prefs.updateNotifyMsgExpired(LockService.this);
                            }
                        }
                        if(Prefs.isEnabledDetectingIntruder(LockService.this)) {
                            if (Prefs.setNotifyIntruderExpired(LockService.this)) {
                                NotificationHelper.notifyIntruderExpired(LockService.this.getApplicationContext());
                                Prefs.updateNotifyIntruderExpired(LockService.this);
                            }
                        }
                    }
                    break;
                case "intent_fingerprint":
                    if (lockWindow != null && deviceError) {
                        lockWindow.refreshFingerprintState();
                    }
                    break;
                case "intent_intruder_enable":
                    boolean intruderEnabled = intent.getBooleanExtra("IntruderEnabled", true);

                    if (lockWindow != null && deviceError){
                        lockWindow.setIntruderEnabled(intruderEnabled);
                    }
                    break;
                case "intent_intruder_attempt":
                    // When the extra is missing, the threshold falls back to 3.
                    int numberOfAttempts = intent.getIntExtra("IntruderAttempts", 3);
                    if (lockWindow != null && deviceError){
                        lockWindow.setIntruderThreshold(numberOfAttempts);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public class ScreenReceiver extends BroadcastReceiver {
        public ILockScreenService lockScreenService;

        /**
         * Shared across screen-off events, so the lock screen service is bound once and reused.
         */
        public ServiceConnection lockScreenConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // This is called when the connection with the service has been
                // established, giving us the service object we can use to
                // interact with the service.  We are communicating with our
                // service through an IDL interface, so get a client-side
                // representation of that from the raw service object.
                lockScreenService = ILockScreenService.Stub.asInterface(service);
                // The first connection shows the lock screen right away, because binding happens
                // in response to a screen off.
                if (lockScreenService != null) {
                    try {
                        lockScreenService.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                lockScreenService = null;
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            // On screen off, polling stops and message 2 hides any overlay. Clearing unlockedApps
            // ends the mode 1 session, and setting currentPackage to "" makes a locked app that
            // was open count as new after screen on.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                stopMonitor();
                unlockedApps.clear();
                currentPackage = "";
                messageHandler.sendEmptyMessage(2);


                if (lockscreenEnabled) {
                    // Binds on the first screen off and calls show directly after that. A failed
                    // show drops the reference so the next screen off binds again.
                    if (lockScreenService == null)
                        LockService.this.bindService(new Intent(LockService.this.getApplicationContext(), LockScreenService.class),
                                lockScreenConnection, Context.BIND_AUTO_CREATE);
                    else {
                        try {
                            lockScreenService.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            lockScreenService = null;
                        }
                    }
                }

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // The device lock screen stays until it is unlocked.
                startMonitor();

            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                Log.i("LockService", "action_user_present");
            }
        }
    }

    // what 1: a locked app came to foreground, what 2: a locked app went to background
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        // Runs 1.5 s after message 1. With no activity broadcast it switches to the overlay and
        // shows it. Otherwise it relaunches the activity only if the app is still locked, still on
        // top and not yet unlocked.
        private void checkAndShowWindow() {

            Logger.log("onCreateWindowActivity: " + lockWindowRequested);
            if (!lockWindowRequested) {
                // The lock activity did not come up: fall back to the overlay window
                deviceError = true;

                if (lockWindow == null) {
                    lockWindow = new LockScreenOverlay(LockService.this, LockService.this);
                }

                updateLockWindow();
                return;
            } else {
                deviceError = false;
            }
            ForegroundAppMonitor foregroundMonitor = LockService.this.foregroundMonitor;

            if (foregroundMonitor == null) return;

            final String topPackage = foregroundMonitor.getTopPackageName();

            // For example, if the user left the locked app within those 1.5 s, the top package
            // differs and nothing is relaunched.
            if (currentUnlocked || !currentPackage.equals(topPackage)) return;

            launchLockWindow();

        }

        // Posted 250 ms after message 1, so the activity opens slightly after the app switch.
        private void lockAfterDelay() {
            launchLockWindow();
        }

        @Override
        public void handleMessage(final Message msg) {

            // In activity mode any overlay reference is dropped on every message. In overlay mode
            // one is created when needed, so later code can assume lockWindow is set.
            if (!deviceError) {
                lockWindow = null;
            }

            if (lockWindow == null && deviceError) {
                Logger.log("intent_open_app_success : Create Windows Lock");
                lockWindow = new LockScreenOverlay(LockService.this, LockService.this);
            }

            Logger.log("intent_open_app_success : isDeviceError " + deviceError);

            switch (msg.what) {
                case 1:

                    if (deviceError) {
                        pendingPackage = currentPackage;
                        updateLockWindow();
                    } else {
                        // Both are posted on this handler and run on its looper thread.
                        // checkAndShowWindow waits long enough for the launched activity to send
                        // its broadcast.
                        postDelayed(this::lockAfterDelay, 250L);
                        postDelayed(this::checkAndShowWindow, 1500L);
                    }

                    break;
                // Clearing pendingPackage stops the fingerprint restart in onForegroundAppChanged.
                case 2:
                    Logger.log("intent_open_app_success : handler " + currentPackage);
                    // clear last pending unlocked app if any

                    pendingPackage = null;

                    // Hide the lock window

                    if (lockWindow == null) return;

                    // Only the overlay is dismissed here; the lock activity is not touched.
                    if (deviceError) {
                        lockWindow.dismiss();
                    }

                    break;
            }
        }

    };

    /**
     * The window parameters are set again before each show, and the overlay receives the package
     * it is locking.
     */
    public final void updateLockWindow() {
        if (lockWindow == null) return;

        lockWindow.initWindowParams();

        lockWindow.show(currentPackage);
    }


    /**
     * Reached from the overlay as its listener and from the intent_open_app_success broadcast.
     * Mode 0 records nothing, so the next entry locks again.
     */
    @Override
    public synchronized void onAttemptSucceeded() {

        currentUnlocked = true;

        messageHandler.sendEmptyMessage(2);

        if (lockMode == 1) {
            Logger.log("intent_open_app_success 1: " + currentPackage);
            unlockedApps.add(currentPackage);
        } else if (lockMode == 2) {
            Logger.log("intent_open_app_success 2: " + currentPackage);
            unlockTimes.put(currentPackage, System.currentTimeMillis());
        }

        Logger.log("intent_open_app_success 3: " + currentPackage);
    }

    @Override
    public void onAttemptFailed() {

    }

    /**
     * True only when this app is on top and its top activity is one of the three lock-related
     * activities.
     */
    public boolean isLockActivityOnTop(String topApp) {
        String topActivity = foregroundMonitor.getTopActivityName();
        if (getPackageName().equals(topApp)) {

            if (LockWindowActivity.class.getName().equals(topActivity)
                    || FakeFingerprintActivity.class.getName().equals(topActivity)
                    || IntruderAlertActivity.class.getName().equals(topActivity)) {
                //lockWindow activity is on top
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isLockActivityOnTop without LockWindowActivity, used once the overlay has
     * replaced that activity.
     */
    public boolean isSecurityActivityOnTop(String topApp) {
        String topActivity = foregroundMonitor.getTopActivityName();
        if (getPackageName().equals(topApp)) {

            if (FakeFingerprintActivity.class.getName().equals(topActivity)
                    || IntruderAlertActivity.class.getName().equals(topActivity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the timer thread, so every exception is caught to keep the periodic task alive.
     */
    public final void clearAppTasks() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (am == null) return;

            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks != null && tasks.size() > 0) {

                // The task is hidden from recents before it is finished, so it does not stay
                // listed there.
                tasks.get(0).setExcludeFromRecents(true);
                tasks.get(0).finishAndRemoveTask();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
