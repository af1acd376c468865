/*
 * Lets the user pick which launcher apps get message protection, then hands over to the message
 * manager screen. When the notification listener is enabled and some apps are already locked,
 * onCreate skips straight to that screen. Otherwise it lists every launchable app except this one,
 * loaded on a background task and pre-marked as protected from the stored locked set or, if that
 * set is empty, from MessageUtils.messagingPackages. Pressing protect saves the choice at once or,
 * when listener access is missing, opens the system settings and polls through ProtectHandler
 * until access is granted, then saves and moves on.
 */
package valvinex.messagesecurity.features.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import valvinex.messagesecurity.PermissionListGuideActivityMS;
import valvinex.messagesecurity.R;
import valvinex.messagesecurity.features.MessageUtils;
import valvinex.messagesecurity.features.NotifyService;
import valvinex.messagesecurity.models.AppInfoMesageSecurity;
import valvinex.messagesecurity.pref.PrefsMesageSecurity;
import valvinex.messagesecurity.utils.ParallelAsyncTaskMS;
import valvinex.messagesecurity.utils.ToastUtilsMS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

public class MessageRecommendAppsActivity extends AppCompatActivity implements RecommendMessageAppAdapter.ProtectedCountListener {
    public ListView listView;
    public RecommendMessageAppAdapter recommendMessageAppAdapter;
    public TextView protectView;

    /**
     * Carries the polling messages used while waiting for listener access; onDestroy clears it so
     * no poll runs after the activity is gone.
     */
    public Handler handler = new ProtectHandler();

    private void loadInstalledApps() {
        new ParallelAsyncTaskMS<Void, Void, List<AppInfoMesageSecurity>>() {
            @Override
            public List<AppInfoMesageSecurity> doInBackground(Void... voids) {
                List<AppInfoMesageSecurity> apps = new ArrayList<>();
                try {
                    HashSet<String> pkgs = new HashSet<>();
                    PackageManager packageManager = getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Querying launcher activities can return several entries for one package; the
                    // pkgs set keeps each package to a single row.
                    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
                    HashSet<String> lockedApps = PrefsMesageSecurity.getLockedApps(MessageRecommendAppsActivity.this);
                    if (lockedApps == null || lockedApps.size() == 0) {
                        // if no message app is protected => get default message apps then protect it
                        lockedApps = MessageUtils.messagingPackages;
                    }


                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        String pkg = resolveInfo.activityInfo.packageName;
                        // This app itself never appears in the list.
                        if (pkg.equals(getPackageName())) {
                            continue;
                        }
                        String name = packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString();

                        // Entries with an empty package name or label are left out.
                        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(name)) {
                            // skip packages already listed
                            if (pkgs.contains(pkg)) {
                                continue;
                            }
                            AppInfoMesageSecurity appInfo = new AppInfoMesageSecurity();
                            appInfo.setPackageName(pkg);
                            appInfo.setName(name);
                            appInfo.setAppIcon(packageManager.getApplicationIcon(pkg));

                            appInfo.setProtected(lockedApps.contains(pkg));
                            apps.add(appInfo);
                            pkgs.add(pkg);
                        }
                    }
                    // Sorting uses AppInfoMesageSecurity's own natural ordering.
                    Collections.sort(apps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return apps;
            }

            @Override
            public void onPostExecute(List<AppInfoMesageSecurity> apps) {
                // Runs on the main thread; until this sets the data, the empty list shows the
                // progress bar.
                recommendMessageAppAdapter.setData(apps);
            }
        }.execute();
    }

    /**
     * Saving runs in the background on the adapter's list while the activity opens the manager
     * screen and finishes without waiting for it. Marked apps are only added to the stored set, so
     * unmarked apps already stored stay. Example: stored {a}, with b marked and a unmarked, saves
     * {a,b}. The "intent_msg_config" broadcast is sent only when the list is not empty.
     */
    public void protectSelectedApps() {
        new ParallelAsyncTaskMS<List<AppInfoMesageSecurity>, Void, Void>() {
            @Override
            public Void doInBackground(List<AppInfoMesageSecurity>... lists) {
                HashSet<String> protectedApps = PrefsMesageSecurity.getLockedApps(MessageRecommendAppsActivity.this);
                List<AppInfoMesageSecurity> apps = lists[0];

                if (apps != null && apps.size() > 0) {
                    for (AppInfoMesageSecurity app : apps) {
                        if (app.isProtected()) {
                            protectedApps.add(app.getPackageName());
                        }
                    }
                    PrefsMesageSecurity.setLockedApps(MessageRecommendAppsActivity.this, protectedApps);

                    sendBroadcast(new Intent("intent_msg_config"));
                }
                return null;
            }
        }.execute(recommendMessageAppAdapter.getData());
        Intent intent = new Intent(this, MessageManagerNotifyCleanActivity.class);
        startActivity(intent);
        finish();
    }

    @SuppressLint("WrongConstant")
    public void restartSelf() {
        // Brings this activity to the front with the listed flags; the poll calls it just before
        // protectSelectedApps opens the manager screen.
        Intent intent = new Intent();
        intent.setClass(this, MessageRecommendAppsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }


    @Override
    public void onProtectedCountChanged(int count) {
        // The count reported by the adapter fills the R.string.protect format.
        protectView.setText(String.format(getResources().getString(R.string.protect), count));
    }

    public void initViews() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.message_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        protectView = findViewById(R.id.tv_one_tap);
        listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.progress_bar));
        recommendMessageAppAdapter = new RecommendMessageAppAdapter(this);

        // The header row is added before setAdapter and is not selectable; the positions passed to
        // the click listener count this header.
        listView.addHeaderView(View.inflate(this, R.layout.layout_lsitview_header, null), null, false);
        listView.setAdapter(recommendMessageAppAdapter);
        listView.setOnItemClickListener(recommendMessageAppAdapter);
        recommendMessageAppAdapter.setProtectedCountListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With access already granted and apps already locked, no list is built at all.
        if (NotifyService.isNotificationListenerEnabled(this)) {
            HashSet<String> lockedApps = PrefsMesageSecurity.getLockedApps(this);
            if (lockedApps.size() > 0) {
                Intent intent = new Intent(this, MessageManagerNotifyCleanActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_notifi_recommend_apps);
        initViews();
        loadInstalledApps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public void protect(View view) {
        // Only an empty or not yet loaded list is refused here.
        List<AppInfoMesageSecurity> data = recommendMessageAppAdapter.getData();
        if (data == null || data.size() == 0) {
            ToastUtilsMS.toastShort(this, "protect at least one app");
        } else {

            if (NotifyService.isNotificationListenerEnabled(this)) {
                PrefsMesageSecurity.enabledNotificationCleaner(this, true);
                protectSelectedApps();
            } else {
                NotifyService.openNotificationListenerSettings(this);
                // The guide activity is started 100 ms after the settings request, with NEW_TASK
                // because it is launched from a posted runnable.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MessageRecommendAppsActivity.this, PermissionListGuideActivityMS.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, 100);
                // The message code must match the one checked in ProtectHandler. A poll left from
                // an earlier tap is dropped, so only one polling chain runs.
                handler.removeMessages(100);
                handler.sendMessageDelayed(handler.obtainMessage(100), 200);
            }
        }
    }

    public class ProtectHandler extends Handler {
        /**
         * Created as a field on the main thread, so its messages run there. Example: the first
         * check comes 200 ms after the tap, then every 160 ms until access is granted; on success
         * the cleaner is enabled, the activity is brought forward and the selection is saved.
         */
        private ProtectHandler() {
        }

        // polls until the notification listener permission is granted
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (NotifyService.isNotificationListenerEnabled(MessageRecommendAppsActivity.this)) {
                    PrefsMesageSecurity.enabledNotificationCleaner(MessageRecommendAppsActivity.this, true);
                    restartSelf();
                    protectSelectedApps();
                } else {
                    // Re-queues the same message code, keeping one polling chain alive until
                    // access is granted or onDestroy clears the handler.
                    handler.sendMessageDelayed(obtainMessage(100), 160);
                }
            }
        }
    }

}
