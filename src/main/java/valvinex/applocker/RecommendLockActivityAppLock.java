/*
 * Offers a one-tap lock for popular apps found on the device. onCreate builds the list and starts
 * a background task. For each semicolon-separated name in RECOMMENDED_PACKAGES, that task asks
 * PackageManager for the package and turns each installed one into an AppInfo marked as protected.
 * The adapter then shows the results; with none, the page opens the main lock page and closes. The
 * one-tap button starts a background save of the protected entries into the locked-app set and
 * opens the main page without waiting for the save. The back key does nothing here.
 */
package valvinex.applocker;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import valvinex.applocker.models.AppInfo;
import valvinex.applocker.pref.Prefs;
import valvinex.messagesecurity.utils.ParallelAsyncTaskMS;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.BaseLockActivity;
import unnamed.RecommendAppAdapter;

public class RecommendLockActivityAppLock extends BaseLockActivity implements View.OnClickListener {

	/**
	 * The names are joined by ";" with no trailing separator, so splitting yields no empty entry;
	 * the list order sets the display order.
	 */
	public static String RECOMMENDED_PACKAGES = "com.facebook.orca" + ";" + "com.android.mms" + ";" + "com.tencent.mm" + ";" + "com.miui.gallery" + ";"
					+ "com.android.gallery3d" + ";" + "com.sec.android.gallery3d" + ";" + "com.whatsapp" + ";" + "com.facebook.katana" + ";" + "jp.naver.line.android" + ";"
					+ "com.instagram.android" + ";" + "com.twitter.android" + ";" + "com.kakao.talk" + ";" + "com.google.android.apps.plus" + ";" + "com.google.android.contacts" + ";"
					+ "com.google.android.dialer" + ";" + "com.google.android.apps.photos" + ";" + "com.google.android.apps.messaging" + ";" + "com.google.android.talk" + ";"
					+ "com.lge.email" + ";" + "com.android.email" + ";" + "com.sec.android.widgetapp.diotek.smemo" + ";" + "com.google.android.apps.inbox" + ";"
					+ "com.paypal.android.p2pmobile" + ";" + "com.skype.raider" + ";" + "com.google.android.apps.fireball" + ";" + "org.telegram.messenger" + ";" + "mobi.drupe.app" + ";"
					+ "com.android.contacts" + ";" + "com.snapchat.android" + ";" + "com.spotify.music" + ";" + "com.coloros.gallery3d" + ";" + "com.vivo.gallery" + ";" + "com.google.android.youtube" + ";"
					+ "com.zhiliaoapp.musically";
	public View progressBar;
	public RecommendAppAdapter adapter;

	public static String getRecommendedPackages() {
		return RECOMMENDED_PACKAGES;
	}

	@Override
	public void initViews() {
		super.initViews();
		progressBar = findViewById(R.id.progress_bar);
		adapter = new RecommendAppAdapter(this);
		final View oneTapView = findViewById(R.id.tv_one_tap);
		oneTapView.setOnClickListener(this);
		final ListView listView = findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

	/**
	 * Disables the back key.
	 */
	@Override
	public void onBackPressed() { }

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	/*
	 * Loads the list of recommended apps.
	 */
	public final void loadRecommendedApps() {
		new ParallelAsyncTaskMS<Void, Void, List<AppInfo>>() {

			@Override
			public void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public List<AppInfo> doInBackground(Void... params) {
				final List<AppInfo> apps = new ArrayList<>();
				// Runs off the main thread because each name needs its own PackageManager lookup.
				final String[] packages = getRecommendedPackages().split(";");
				final PackageManager packageManager = getPackageManager();
				AppInfo recommended;
				PackageInfo packageInfo;
				for (String packageName : packages) {
					try {
						// getPackageInfo throws NameNotFoundException for a package that is not
						// installed; the catch logs it and the loop goes on, so only installed
						// apps are added.
						packageInfo = packageManager.getPackageInfo(packageName, 0);
						if (packageInfo != null) {
							recommended = new AppInfo();
							recommended.setPackageName(packageName);
							recommended.setName((String) packageManager.getApplicationLabel(packageInfo.applicationInfo));
							recommended.setAppIcon(packageManager.getApplicationIcon(packageName));
							// Every entry starts out marked protected; lockRecommendedApps later
							// locks only the entries still marked when the button is pressed.
							recommended.setProtected(true);
							apps.add(recommended);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return apps;
			}

			@Override
			public void onPostExecute(List<AppInfo> apps) {
				progressBar.setVisibility(View.GONE);
				// The adapter receives the list even when it is empty, before the page redirects.
				adapter.setApps(apps);
				/* With no app to recommend, go straight to the main page. */
				if (apps == null || apps.size() == 0) {
					// The main page's class is supplied by AppLockManager.
					startActivity(new Intent(getApplicationContext(), AppLockManager.instance(RecommendLockActivityAppLock.this).getActivityMainAppLock()));
					RecommendLockActivityAppLock.this.finish();
				}
			}
		}.execute();
	}

	/* Locks the recommended apps. */
	public final void lockRecommendedApps() {
		final List<AppInfo> recommendedApps = adapter.getApps();
		// With no apps in the adapter no task is started, so the locked set is left untouched.
		if (recommendedApps != null && recommendedApps.size() != 0) {
			/* Adds every app to the locked apps and saves them. */
			new ParallelAsyncTaskMS<List<AppInfo>, Void, Void>() {
				@Override
				public Void doInBackground(List<AppInfo>... params) {
					// Merging into the stored set keeps the apps that were already locked; because
					// it is a set, duplicates are dropped.
					final HashSet<String> lockedApps = Prefs.lockedApps(RecommendLockActivityAppLock.this);
					final List<AppInfo> apps = params[0];
					if (apps != null && apps.size() > 0) {
						for (AppInfo appInfo : apps) {
							if (appInfo.isProtected()) {
								lockedApps.add(appInfo.getPackageName());
							}
						}
						// The set is saved first and then broadcast within this app.
						Prefs.setLockedApps(RecommendLockActivityAppLock.this, lockedApps);
						final Intent intentSyncLockedApps = new Intent("intent_sync_locked_apps");
						intentSyncLockedApps.putExtra("intent_sync_locked_apps_key", lockedApps);
						intentSyncLockedApps.setPackage(getPackageName());
						sendBroadcast(intentSyncLockedApps);
					}
					return null;
				}
			}.execute(recommendedApps);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_one_tap) {
			/* lock recommended apps. */
			lockRecommendedApps();
			// This runs right after lockRecommendedApps returns, so the main page may open before
			// the background save has finished.
			startActivity(new Intent(this, AppLockManager.instance(this).getActivityMainAppLock()));
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareWindow();
		setContentView(R.layout.activity_recommend_lock);
		initViews();
		loadRecommendedApps();
	}
}
