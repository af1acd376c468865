/*
 * Asks the user whether to lock an app that has just been installed. onCreate builds the views,
 * then showPackageInfo reads "intent_extra_package" and shows that app's icon along with its label
 * followed by a notice string. Choosing no just finishes. Choosing ok adds the package to the
 * locked-app set, broadcasts the updated set inside this app, saves it with Prefs and finishes.
 */
package valvinex.applocker;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import valvinex.applocker.pref.Prefs;

import java.util.HashSet;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Prompt shown when a new app has been installed.
 */
public class PackageAddedActivity extends AppCompatActivity implements View.OnClickListener {

	public ImageView iconView;
	public TextView noticeView;
	public String packageName;

	public void initViews() {
		iconView = findViewById(R.id.iv_app_icon);
		noticeView = findViewById(R.id.tv_notice);
		final View noView = findViewById(R.id.tv_no);
		noView.setOnClickListener(this);
		// Marks the "no" option as selected, which affects only its look.
		noView.setSelected(true);
		findViewById(R.id.tv_ok).setOnClickListener(this);
	}
	
	public final void showPackageInfo() {
		final Intent intent = getIntent();
		PackageManager pm;
		if (intent != null) {
			packageName = intent.getStringExtra("intent_extra_package");
			// With no package name there is nothing to show, so the page closes and return skips
			// the lookups.
			if (TextUtils.isEmpty(packageName)) {
				finish();
				return;
			}
		}
		pm = getPackageManager();
		// The PackageManager lookups throw NameNotFoundException if the package is no longer
		// installed; the exception is caught and logged, and the views stay unset.
		try {
			iconView.setImageDrawable(pm.getApplicationIcon(packageName));
			// The result is the label, a space, then the notice; a label "Notes" gives "Notes "
			// followed by the app_added_notice text.
			final String notice = new StringBuilder().append((String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0))).append(" ").append(getResources().getString(R.string.app_added_notice)).toString();
			noticeView.setText(notice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.tv_no) {
			/* cancel. */
			finish();
		} else if (id == R.id.tv_ok) {
			/* confirm adding including locking new app. */
			final HashSet<String> appsLocked = Prefs.lockedApps(getApplicationContext());
			// The set ignores duplicates, so confirming a package that is already locked changes
			// nothing.
			appsLocked.add(packageName);
			final Intent intentSyncLockedApps = new Intent("intent_sync_locked_apps");
			intentSyncLockedApps.putExtra("intent_sync_locked_apps_key", appsLocked);
			intentSyncLockedApps.setPackage(getPackageName());
			// The broadcast carries the whole updated set and goes out before Prefs saves it.
			sendBroadcast(intentSyncLockedApps);
			Prefs.setLockedApps(getApplicationContext(), appsLocked);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is forced on every API level except 26.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_package_added);
		initViews();
		showPackageInfo();
	}
}
