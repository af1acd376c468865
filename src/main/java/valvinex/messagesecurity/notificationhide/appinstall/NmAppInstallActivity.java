/*
 * Shows every launchable app except this one, each with a switch, and keeps the saved hidden-apps
 * string in step with the switches. onCreate wires the list to AppAdapter and starts loadApps.
 * doInBackground builds a fresh list, marking apps already named in the saved string, and
 * onPostExecute swaps it into listApp. A row click flips that app's flag, redraws, and saveApps
 * rewrites the whole string from listApp.
 */
package valvinex.messagesecurity.notificationhide.appinstall;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.notificationhide.obj.NmAppInstallObj;
import valvinex.messagesecurity.pref.PrefsMesageSecurity;
import valvinex.messagesecurity.utils.ParallelAsyncTaskMS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the launchable apps with a switch each; the apps switched on get their notifications
 * hidden. The choice is saved as one ";"-joined string at every change.
 */
public class NmAppInstallActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared by the adapter and the click handler; a list position indexes straight into it. It is
     * refilled only in onPostExecute and otherwise changes only through the flags on its entries.
     */
    public List<NmAppInstallObj> listApp = new ArrayList<>();
    public AppAdapter appAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_activity_app_install);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.nm_hide_apps);
        toolbar.setNavigationIcon(R.drawable.nm_ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = findViewById(R.id.lv_app_install);
        appAdapter = new AppAdapter();
        listView.setAdapter(appAdapter);
        listView.setOnItemClickListener(this);
        // Until loading finishes listApp is empty, so the list shows nothing and no click can
        // reach onItemClick.
        loadApps();
    }

    private void loadApps() {
        new ParallelAsyncTaskMS<Void, Void, List<NmAppInstallObj>>() {
            @Override
            public List<NmAppInstallObj> doInBackground(Void... voids) {
                List<NmAppInstallObj> apps = new ArrayList<>();
                PackageManager packageManager = getPackageManager();
                // Splitting an empty saved string yields one empty entry, which matches no
                // package, so a first run marks nothing as hidden.
                HashSet<String> hidden = new HashSet<>(Arrays.asList(PrefsMesageSecurity.getStringAppNotify(NmAppInstallActivity.this).split(";")));
                // Tracks packages already taken: an app with several launcher activities appears
                // once, with the label and icon of the first activity returned.
                HashSet<String> pkgs = new HashSet<>();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
                    String pkg = info.activityInfo.packageName;
                    // This app's own notification would hide itself, so it is not offered.
                    if (pkg.equals(getPackageName()) || !pkgs.add(pkg)) {
                        continue;
                    }
                    // The label is the application's, not the activity's; apps whose label is
                    // empty are left out of the list.
                    String name = String.valueOf(info.activityInfo.applicationInfo.loadLabel(packageManager));
                    if (!TextUtils.isEmpty(name)) {
                        apps.add(new NmAppInstallObj(info.activityInfo.applicationInfo.loadIcon(packageManager), name, pkg, hidden.contains(pkg)));
                    }
                }
                // Apps stay in the order queryIntentActivities returned them; nothing sorts them.
                return apps;
            }

            @Override
            public void onPostExecute(List<NmAppInstallObj> apps) {
                // Clears and refills the same list the adapter already reads, then notifies it,
                // instead of swapping the reference.
                listApp.clear();
                listApp.addAll(apps);
                appAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NmAppInstallObj app = listApp.get(position);
        // Flips the model only; the row's switch picks up the change when notifyDataSetChanged
        // makes getView run again.
        app.setAppSwitch(!app.isAppSwitch());
        appAdapter.notifyDataSetChanged();
        saveApps();
    }

    private void saveApps() {
        List<String> pkgs = new ArrayList<>();
        for (NmAppInstallObj app : listApp) {
            if (app.isAppSwitch()) {
                pkgs.add(app.getPackageName());
            }
        }
        // The string holds only packages now in listApp with the switch on, in list order:
        // switching on a, then b, saves "a;b". Packages saved earlier but no longer listed, such
        // as unlabelled or removed apps, drop out here, and an empty selection saves an empty
        // string.
        PrefsMesageSecurity.setStringAppNotify(this, TextUtils.join(";", pkgs));
    }

    public class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listApp.size();
        }

        @Override
        public Object getItem(int position) {
            return listApp.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a fresh view is inflated only when none is handed back, and every
            // field is rewritten so no old app's data remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.nm_item_app_install, parent, false);
            }
            NmAppInstallObj app = listApp.get(position);
            ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(app.getAppImage());
            ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getAppName());
            ((SwitchCompat) convertView.findViewById(R.id.sw_app)).setChecked(app.isAppSwitch());
            return convertView;
        }
    }
}
