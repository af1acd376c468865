/*
 * Listens to every posted status-bar notification and runs two independent passes over it. In the
 * first pass, both the cleaner preference and paidForAd must be set and the package must be in
 * enabledPackages; a clearable, non-ongoing notification is then cancelled, parsed into a
 * MessageModel, optionally previewed, and queued in pendingMessages before MessageUtils.notify
 * rebuilds the stacked notification. In the second pass, packages listed in the app-notify
 * preference have their notification cancelled, stored through NmNotificationHideHelper and
 * summarised in one custom notification. ConfigReceiver refreshes enabledPackages and paidForAd at
 * runtime, and ReadMessagesBinder hands the shared maps to clients that bind with the
 * "ReadMessages" action.
 */
package valvinex.messagesecurity.features;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.widget.RemoteViews;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.features.helper.NotificationParser;
import valvinex.messagesecurity.features.ui.item.MessageModel;
import valvinex.messagesecurity.notificationhide.NmNotifyManager;
import valvinex.messagesecurity.notificationhide.common.NmAppUtils;
import valvinex.messagesecurity.notificationhide.common.NmPrefContant;
import valvinex.messagesecurity.notificationhide.notificationhide.NmNotificationHideActivity;
import valvinex.messagesecurity.notificationhide.obj.NmNotificationHideHelper;
import valvinex.messagesecurity.notificationhide.obj.NmNotificationHideObj;
import valvinex.messagesecurity.pref.PrefsMesageSecurity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotifyService extends NotificationListenerService {

    /**
     * Created in onCreate and used only when a parsed model is floating and the message-preview
     * preference is on.
     */
    public MessagePreview messagePreview;

    public ReadMessagesBinder readMessagesBinder = new ReadMessagesBinder();

    /**
     * Loaded in onCreate and replaced as a whole when "intent_msg_config" arrives;
     * onNotificationPosted only reads it.
     */
    public HashSet<String> enabledPackages;
    public ConfigReceiver configReceiver;


    /**
     * Keyed by package name and shared with MessageUtils.notify and with bound clients, which
     * receive these same map instances.
     */
    public final ConcurrentHashMap<String, List<MessageModel>> shownMessages = new ConcurrentHashMap<>();
    /**
     * Each list holds the newest message first, because new models are inserted at index 0.
     */
    public final ConcurrentHashMap<String, List<MessageModel>> pendingMessages = new ConcurrentHashMap<>();
    /**
     * The latest model per package, kept so that a repost equal to the previous one is not queued
     * a second time.
     */
    public final ConcurrentHashMap<String, MessageModel> lastMessages = new ConcurrentHashMap<>();

    /**
     * Returns false instead of throwing when the settings screen cannot be started.
     */
    public static boolean openNotificationListenerSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            activity.startActivity(intent);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when the user has granted notification access to this app's own package.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }


    /**
     * From Lollipop on, the key identifies the notification; older releases need the package, tag
     * and id triple.
     */
    private void cancelStatusBarNotification(StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        }
    }

    /**
     * Falls back to NmNotificationHideActivity when NmNotifyManager has no main activity set;
     * "clear" adds K_CLEAR_NOTIFI and any other type adds K_NOTIFI_HIDE, and type must not be
     * null.
     */
    @SuppressLint("WrongConstant")
    public Intent newIntent(String type) {
        Class<?> activityClass = NmNotifyManager.getInstance().getActivityMainAppLock();
        if (activityClass == null) {
            activityClass = NmNotificationHideActivity.class;
        }
        Intent intent = new Intent(this, activityClass);
        intent.putExtra(MessageUtils.K_NOTIFY_CLEANER_NOTI, true);
        // NEW_TASK is required to start an activity from a service context; CLEAR_TOP reuses an
        // existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (type.equals("clear")) {
            intent.putExtra(MessageUtils.K_CLEAR_NOTIFI, true);
        } else {
            intent.putExtra(MessageUtils.K_NOTIFI_HIDE, true);
        }
        return intent;
    }

    /**
     * Only "ReadMessages" binds get the local binder; every other bind, including the system's
     * listener bind and a null action, goes to the superclass so listening keeps working.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if ("ReadMessages".equals(action)) {
            return readMessagesBinder;
        } else {
            return super.onBind(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        enabledPackages = PrefsMesageSecurity.getLockedApps(getApplicationContext());

        configReceiver = new ConfigReceiver();
        IntentFilter intentFilter = new IntentFilter("intent_msg_config");
        intentFilter.addAction("intent_paid_for_ad");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Tiramisu on, a runtime receiver must declare whether it is exported; not
            // exported limits it to broadcasts sent from inside this app.
            registerReceiver(configReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(configReceiver, intentFilter);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset the user's settings for
            // it, so repeating this on every start does no harm.
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName() + ".1001", "Message Security", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setShowBadge(false);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        messagePreview = new MessagePreview();
        messagePreview.initView(this);

        // Read once at start; after that, only an "intent_paid_for_ad" broadcast changes it.
        paidForAd = PrefsMesageSecurity.isAvailable(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(configReceiver);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
    }

    public boolean paidForAd;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // When either check fails, only this first pass is skipped; the hide-plugin pass below
        // still runs.
        if (PrefsMesageSecurity.isEnabledNotificationCleaner(this) && paidForAd) {
            String packageName = sbn.getPackageName();
            if (enabledPackages.contains(packageName)) {
                // Ongoing or non-clearable notifications, such as persistent service notices, are
                // left in place.
                if (sbn.isClearable() && !sbn.isOngoing()) {
                    // Cancelled before parsing, so a notification the parser rejects is still
                    // removed from the status bar.
                    cancelStatusBarNotification(sbn);
                    final MessageModel messageModel = NotificationParser.parse(sbn);
                    if (messageModel != null) {
                        if (messageModel.floatingNotification() && PrefsMesageSecurity.isEnabledMessagePreview(this)) {
                            messagePreview.show(getApplicationContext(), messageModel);
                        }
                        final MessageModel lastMessage = lastMessages.get(packageName);
                        // The first message from a package is compared with null and is always
                        // queued; a repeat is detected by MessageModel.equals.
                        if (!messageModel.equals(lastMessage)) {
                            List<MessageModel> messages = pendingMessages.get(packageName);
                            if (messages != null) {
                                // Inserting at 0 keeps each list newest-first.
                                messages.add(0, messageModel);
                            } else {
                                messages = new ArrayList<>();
                                messages.add(messageModel);
                                pendingMessages.put(packageName, messages);
                            }
                            // The stacked notification is rebuilt for every new message, and
                            // "intent_new_message" then tells listening components to reload.
                            MessageUtils.notify(this, pendingMessages, shownMessages);
                            sendBroadcast(new Intent("intent_new_message"));
                        }
                        // Updated even for duplicates, so only back-to-back repeats are dropped.
                        lastMessages.put(packageName, messageModel);
                    }
                }
            }
        }


        // plugin hide noti
        try {
            // Independent of the cleaner pass; a package in both lists goes through both passes
            // and is cancelled twice.
            String packageName = sbn.getPackageName();
            // The preference stores package names separated by ';', and a name must match exactly:
            // "a.b;c.d" yields ["a.b", "c.d"].
            if (Arrays.asList(PrefsMesageSecurity.getStringAppNotify(this).split(";")).contains(packageName) && !sbn.isOngoing()) {
                String contentTitle = "", contentText = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        // A missing title makes toString throw; the catch leaves contentTitle as
                        // "".
                        contentTitle = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        contentText = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The icon resource id and the post time in epoch milliseconds are stored as
                // decimal text.
                String iconSmall = sbn.getNotification().icon + "";

                String when = sbn.getPostTime() + "";
                cancelStatusBarNotification(sbn);
                NmNotificationHideObj hiddenNotification = new NmNotificationHideObj(contentTitle, packageName, contentText, iconSmall, when);
                NmNotificationHideHelper hideHelper = new NmNotificationHideHelper(this);
                hideHelper.addNotificationHide(hiddenNotification);

                // Read after the insert, so the count shown includes this notification.
                List<NmNotificationHideObj> hiddenNotifications = hideHelper.getAllNotificationHide();

                // Lets an open hidden-notification list reload its data.
                Intent listNotiIntent = new Intent(NmPrefContant.ACTION_INTENT);
                listNotiIntent.putExtra(NmPrefContant.KEY_INTENT, NmPrefContant.VALUE_INTENT);
                sendBroadcast(listNotiIntent);

                showNotification(hiddenNotifications);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always posts under the same NOTIFICATION_ID, so each call replaces the previous summary
     * instead of adding another one. Its text is the hidden count followed by a string resource,
     * and the icons are de-duplicated before they go into the view slots. Request codes 1 and 2
     * keep the two PendingIntents distinct, because their intents differ only in extras, which
     * PendingIntent matching ignores.
     */
    private void showNotification(List<NmNotificationHideObj> hiddenNotifications) {
        // plugin hide noti
        Intent intentOpenApp = newIntent("notifi");
        Intent intentClearNoti = newIntent("clear");
        PendingIntent openAppPendingIntent = PendingIntent.getActivity(this, 1, intentOpenApp, 0);
        PendingIntent clearPendingIntent = PendingIntent.getActivity(this, 2, intentClearNoti, 0);
        // No delay, then an 800 ms vibration.
        long[] pattern = {0, 800};

        String contentText = hiddenNotifications.size() + " " + getResources().getString(R.string.notifi_thongbao);
        RemoteViews customNotificationView = new RemoteViews(getPackageName(), R.layout.nm_view_notification);
        customNotificationView.setTextViewText(R.id.notifications_hidden_message, Html.fromHtml(contentText));
        NmAppUtils.setAppIcons(this, customNotificationView, NmAppUtils.copyAndRemoveIconDuplicates(hiddenNotifications), appIconImageViewResIds);
        customNotificationView.setOnClickPendingIntent(R.id.root_noti_layout, openAppPendingIntent);
        customNotificationView.setOnClickPendingIntent(R.id.tv_clear, clearPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the literal passed to the builder below, or the notification
            // lands on a channel that was never created.
            String NOTIFICATION_CHANNEL_ID = "notifymanager";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notifiy manager", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "notifymanager");
        notificationBuilder.setSmallIcon(R.drawable.nm_hide_notify);
        notificationBuilder.setVibrate(pattern);
        notificationBuilder.setContent(customNotificationView);

        NotificationManagerCompat.from(this).notify(NmPrefContant.NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * The icon slots in nm_view_notification that are passed to NmAppUtils.setAppIcons.
     */
    public static final int[] appIconImageViewResIds = new int[]{R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4, R.id.icon_5, R.id.icon_6, R.id.icon_7, R.id.icon_8};


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }


    public class ConfigReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws NullPointerException, so a missing action returns
            // early.
            if (intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case "intent_msg_config":
                    enabledPackages = PrefsMesageSecurity.getLockedApps(getApplicationContext());
                    break;

                case "intent_paid_for_ad":
                    // A missing extra defaults to false, which turns the cleaner pass off.
                    paidForAd = intent.getBooleanExtra("paidForAd", false);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Returned from onBind for the "ReadMessages" action
     */
    public class ReadMessagesBinder extends Binder {
        /**
         * @return shown notifications map by package which follow(old notifications)
         */
        public ConcurrentHashMap<String, List<MessageModel>> getShownMessages() {
            // The live map, not a copy, so a client's edits are visible to the service.
            return shownMessages;
        }

        /**
         * @return pending (new) notifications which come after old ones
         */
        public ConcurrentHashMap<String, List<MessageModel>> getPendingMessages() {
            return pendingMessages;
        }

        /**
         * Show stacked notification
         */
        public void refreshNotifications() {
            // Lets a bound client rebuild the stacked notification after changing the maps.
            MessageUtils.notify(getApplicationContext(), pendingMessages, shownMessages);
        }
    }
}
