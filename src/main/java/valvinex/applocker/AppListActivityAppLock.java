package valvinex.applocker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import valvinex.applocker.models.AppInfo;
import valvinex.applocker.pref.Prefs;
import valvinex.messagesecurity.utils.ParallelAsyncTaskMS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import unnamed.BaseLockActivity;
import unnamed.RecommendAppAdapter;

/**
 * Every launchable app with its lock state. A tap toggles the lock, saves the locked set and
 * hands it to the lock service.
 */
public class AppListActivityAppLock extends BaseLockActivity implements AdapterView.OnItemClickListener {

    public RecommendAppAdapter adapter;
    public View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(R.layout.activity_app_list);
        initViews();
        loadApps();
    }

    @Override
    public void initViews() {
        super.initViews();
        titleView.setText(R.string.app_list);
        progressBar = findViewById(R.id.progress_bar);
        adapter = new RecommendAppAdapter(this);
        ListView listView = findViewById(R.id.lv_apps);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public final void loadApps() {
        new ParallelAsyncTaskMS<Void, Void, List<AppInfo>>() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public List<AppInfo> doInBackground(Void... params) {
                List<AppInfo> apps = new ArrayList<>();
                HashSet<String> packages = new HashSet<>();
                HashSet<String> lockedApps = Prefs.lockedApps(AppListActivityAppLock.this);
                PackageManager packageManager = getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
                    String packageName = info.activityInfo.packageName;
                    // Packages with several launcher activities are listed once.
                    if (packageName.equals(getPackageName()) || !packages.add(packageName)) {
                        continue;
                    }
                    AppInfo app = new AppInfo();
                    app.setPackageName(packageName);
                    app.setName(String.valueOf(info.loadLabel(packageManager)));
                    app.setAppIcon(info.loadIcon(packageManager));
                    app.setProtected(lockedApps.contains(packageName));
                    apps.add(app);
                }
                Collections.sort(apps);
                return apps;
            }

            @Override
            public void onPostExecute(List<AppInfo> apps) {
                progressBar.setVisibility(View.GONE);
                adapter.setApps(apps);
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onItemClick(parent, view, position, id);
        AppInfo app = adapter.getItem(position);
        HashSet<String> lockedApps = Prefs.lockedApps(this);
        if (app.isProtected()) {
            lockedApps.add(app.getPackageName());
        } else {
            lockedApps.remove(app.getPackageName());
        }
        // Saved first, then sent to the lock service in this package.
        Prefs.setLockedApps(this, lockedApps);
        Intent intent = new Intent("intent_sync_locked_apps");
        intent.putExtra("intent_sync_locked_apps_key", lockedApps);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
