/*
 * Settings screen where the user turns the notification cleaner on or off and picks which
 * launchable apps have their notifications hidden. onCreate sets the layout, then initView sets up
 * the switch and an expandable FlexibleAdapter, then loadAppList fills that adapter from a
 * background task; this order matters because onPostExecute writes into flexibleAdapter, which
 * initView creates. Tapping an app row flips its protected flag in memory only. onDestroy folds
 * those flags into the saved locked-package set and broadcasts "intent_msg_config". The switch
 * writes its state to preferences on every change.
 */
package valvinex.messagesecurity.features.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import valvinex.messagesecurity.BaseNotifyCleanActivity;
import valvinex.messagesecurity.R;
import valvinex.messagesecurity.features.ui.item.MessageAppHeaderItem;
import valvinex.messagesecurity.features.ui.item.MessageAppSubItem;
import valvinex.messagesecurity.models.AppInfoMesageSecurity;
import valvinex.messagesecurity.pref.PrefsMesageSecurity;
import valvinex.messagesecurity.utils.ParallelAsyncTaskMS;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import eu.davidea.flexibleadapter.helpers.EmptyViewHelper;
import eu.davidea.flexibleadapter.items.IFlexible;

public class MessageSettingsNotifyCleanActivity extends BaseNotifyCleanActivity
        implements CompoundButton.OnCheckedChangeListener,
        FlexibleAdapter.OnItemClickListener {
    public RecyclerView recyclerView;
    public SwitchCompat switchCompat;

    public FlexibleAdapter flexibleAdapter;

    /**
     * Builds two groups off the main thread: a hidden header for packages already in the saved
     * locked set and an allowed header for every other app. The finished list goes to the adapter
     * on the UI thread.
     */
    private void loadAppList() {
        new ParallelAsyncTaskMS<Void, Void, List<MessageAppHeaderItem>>() {
            @Override
            public List<MessageAppHeaderItem> doInBackground(Void... params) {
                List<MessageAppHeaderItem> items = new ArrayList<>();
                try {
                    // One package can own several launcher activities; this set keeps only the
                    // first match, so each app gets one row.
                    HashSet<String> listedPackages = new HashSet<>();
                    PackageManager packageManager = getPackageManager();
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> appList = packageManager.queryIntentActivities(mainIntent, 0);
                    HashSet<String> lockedApps = PrefsMesageSecurity.getLockedApps(MessageSettingsNotifyCleanActivity.this);
                    MessageAppHeaderItem protectedAppHeaderItem = new MessageAppHeaderItem(getResources().getString(R.string.apps_hide));
                    MessageAppHeaderItem allowedAppHeaderItem = new MessageAppHeaderItem(getResources().getString(R.string.apps_allowed));
                    // The hidden header is added only when the saved set is non-empty, so with
                    // nothing locked the screen shows just the allowed group.
                    if (lockedApps.size() > 0) {
                        items.add(protectedAppHeaderItem);
                    }
                    items.add(allowedAppHeaderItem);
                    for (ResolveInfo resolveInfo : appList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        // The app's own package is never listed, so it cannot be hidden from
                        // itself.
                        if (!packageName.equals(getPackageName())) {
                            String name = (String) packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo);
                            // An activity whose package name or label is empty is skipped and adds
                            // no row.
                            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(name)) {
                                if (!listedPackages.contains(packageName)) {
                                    AppInfoMesageSecurity appInfo = new AppInfoMesageSecurity();
                                    appInfo.setPackageName(packageName);
                                    appInfo.setName(name);
                                    appInfo.setAppIcon(packageManager.getApplicationIcon(packageName));
                                    listedPackages.add(packageName);
                                    // Each app goes under exactly one header, chosen by its saved
                                    // state, and its protected flag starts out matching that
                                    // header.
                                    if (lockedApps.contains(packageName)) {
                                        appInfo.setProtected(true);
                                        protectedAppHeaderItem.addSubItem(new MessageAppSubItem(protectedAppHeaderItem, appInfo));
                                    } else {
                                        appInfo.setProtected(false);
                                        allowedAppHeaderItem.addSubItem(new MessageAppSubItem(allowedAppHeaderItem, appInfo));
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    // If the scan fails, the error is printed and the headers and rows built so
                    // far are still returned, so the list may be partial or show headers only.
                    e.printStackTrace();
                }
                return items;
            }

            @Override
            public void onPostExecute(List<MessageAppHeaderItem> result) {
                // Runs on the UI thread and replaces the adapter's whole data set with the two
                // headers and their rows.
                flexibleAdapter.updateDataSet(result);
            }
        }.execute();
    }

    @Override
    public void initView() {
        super.initView();
        getSupportActionBar().setTitle(R.string.setting);
        switchCompat = findViewById(R.id.sc);
        boolean isEnabled = PrefsMesageSecurity.isEnabledNotificationCleaner(this);
        switchCompat.setChecked(isEnabled);
        switchCompat.setText(isEnabled ? R.string.on : R.string.off);
        switchCompat.setOnCheckedChangeListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The adapter starts with no items and gets its data later from loadAppList; the third
        // argument enables stable ids.
        flexibleAdapter = new FlexibleAdapter(null, null, true);
        flexibleAdapter.addListener(this);
        // The helper shows the empty view while the adapter holds no items, for example before the
        // background load finishes.
        EmptyViewHelper.create(flexibleAdapter, findViewById(R.id.empty_view), null);
        recyclerView.setAdapter(flexibleAdapter);
        flexibleAdapter.expandItemsAtStartUp();
        // Expanding one group leaves the other open, so both the hidden and allowed lists can be
        // seen at once.
        flexibleAdapter.setAutoCollapseOnExpand(false);
        flexibleAdapter.setAutoScrollOnExpand(true);
        flexibleAdapter.setSwipeEnabled(false);
        // Swipe is turned off, so rows can only change through taps and are never removed by
        // gesture.
        flexibleAdapter.setPermanentDelete(true);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        Log.i("BaseActivity", "onItemClick: " + position);
        IFlexible item = flexibleAdapter.getItem(position);
        if (item instanceof MessageAppSubItem) {
            MessageAppSubItem messageAppSubItem = (MessageAppSubItem) item;
            AppInfoMesageSecurity appInfo = messageAppSubItem.getAppInfo();
            appInfo.setProtected(!appInfo.isProtected());
            flexibleAdapter.notifyItemChanged(position);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The saved locked set is updated from every header's rows, shown or collapsed: a
        // checked app is added and an app whose flag was cleared drops out, while apps the list
        // has not loaded keep their saved state.
        List<IFlexible> list = new ArrayList<>();
        // Each cast assumes every header item in the adapter is a MessageAppHeaderItem, which
        // holds because loadAppList adds no other header type.
        for (Object header : flexibleAdapter.getHeaderItems()) {
            list.addAll(((MessageAppHeaderItem) header).getSubItems());
        }
        HashSet<String> lockedApps = PrefsMesageSecurity.getLockedApps(this);
        for (IFlexible item : list) {
            if (item instanceof MessageAppSubItem) {
                MessageAppSubItem appSubItem = (MessageAppSubItem) item;
                AppInfoMesageSecurity appInfo = appSubItem.getAppInfo();
                if (appInfo.isProtected()) {
                    lockedApps.add(appInfo.getPackageName());
                } else {
                    lockedApps.remove(appInfo.getPackageName());
                }
            }
        }
        PrefsMesageSecurity.setLockedApps(this, lockedApps);
        // Sent only after the set is saved, so any receiver that reloads on this action reads the
        // updated packages.
        sendBroadcast(new Intent("intent_msg_config"));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Setting the switch to the value it already holds does not fire this listener again, so
        // this call cannot loop.
        switchCompat.setChecked(isChecked);
        switchCompat.setText(isChecked ? R.string.on : R.string.off);
        // The preference is written on each toggle, so the setting is kept even if the screen is
        // left without onDestroy running.
        PrefsMesageSecurity.enabledNotificationCleaner(this, isChecked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_message_settings);
        initView();
        loadAppList();
    }
}
