/*
 * Shows the lock view for the app named in the launching intent and closes once the user unlocks
 * it. onCreate reads the package name and finishes at once if it is empty. Otherwise it loads the
 * ad slot, builds the LockScreenOverlay presenter with this activity as its listener, applies the
 * stored preferences, attaches the view and starts fingerprint listening when that is enabled. A
 * password unlock, a fingerprint unlock or the back key each end with finishAffinity. onNewIntent
 * lets an instance that is already running switch to another package.
 */
package valvinex.applocker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import valvinex.applocker.pref.Prefs;

import unnamed.BaseLockActivity;
import unnamed.FingerprintSupportChecker;
import unnamed.LockScreenOverlay;

/**
 * Lock screen page.
 */
public class LockWindowActivity extends BaseLockActivity implements LockScreenOverlay.AttemptListener, FingerprintSupportChecker.FingerprintListener {
	/**
	 * Created in onCreate only after the package check passes, so it stays null when the page
	 * finishes early; every callback checks for null before using it.
	 */
	public LockScreenOverlay presenter;
	/* package name of the locked app */
	public String lockedPackageName;
	/**
	 * lockWindowLayout receives the lock view, and adContainer is handed to the ad loader.
	 */
	public FrameLayout lockWindowLayout, adContainer;

	@Override
	public void onAttemptSucceeded() {
		final Intent intentAppOpenSuccess = new Intent("intent_open_app_success");
		// setPackage limits delivery of the broadcast to receivers inside this app.
		intentAppOpenSuccess.setPackage(getPackageName());
		sendBroadcast(intentAppOpenSuccess);
		if (presenter != null) {
			presenter.dismiss();
		}
		// Closes this activity and the activities below it in the task that share its affinity,
		// not just this page.
		finishAffinity();
	}

	@Override
	public void onAttemptFailed() {
	}

	@Override
	public void onFingerprintSuccess() {
		if (presenter != null) {
			// Unlike a password unlock, this path sends no "intent_open_app_success" broadcast and
			// does not call dismiss.
			presenter.onFingerprintSuccess();
		}
		finishAffinity();
	}

	@Override
	public void onFingerprintFailed() {
		if (presenter != null) {
			presenter.onFingerprintFailed();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/* Adds the lock view to this screen's layout */
	public final void addLockView() {
		RelativeLayout lockView = presenter.prepareForPackage(lockedPackageName);
		// prepareForPackage can return a view that is still attached from an earlier call, for
		// example one made from onNewIntent; adding a view that already has a parent throws
		// IllegalStateException, so it is detached first.
		if (lockView.getParent() != null) {
			((ViewGroup) lockView.getParent()).removeView(lockView);
		}
		lockWindowLayout.addView(lockView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockscreen_main);
		/* handle intent. */
		lockedPackageName = getIntent().getStringExtra("current_package_name_lock_window");
		lockWindowLayout = findViewById(R.id.view_lock_window);
		adContainer = findViewById(R.id.nt_ad_view);
		// The views are looked up before this check, but with no package name nothing else runs:
		// return stops the presenter from being created.
		if (TextUtils.isEmpty(lockedPackageName)) {
			finish();
			return;
		}
		loadAd();
		// The presenter must exist before the next two calls; applyPreferences would quietly do
		// nothing and addLockView would dereference null.
		presenter = new LockScreenOverlay(this, this);
		applyPreferences();
		addLockView();
		final Intent intentOpenLockWindow = new Intent("intent_open_lock_window_activity");
		intentOpenLockWindow.setPackage(getPackageName());
		sendBroadcast(intentOpenLockWindow);
		// Listening also restarts in onResume, so it resumes each time the page comes back to the
		// front.
		if (FingerprintSupportChecker.getInstance(this).isSupported() && Prefs.isEnabledFingerprint(this)) {
			FingerprintSupportChecker.getInstance(this).startListening(this);
		}
	}

	/* Applies the lock preferences */
	public final void applyPreferences() {
		if (presenter == null) {
			return;
		}
		presenter.setTactileFeedback(Prefs.enabledVibrate(this));
		presenter.setStealthMode(Prefs.isInStealthMode(this));
		presenter.refreshFingerprintState();
		presenter.setIntruderEnabled(Prefs.isEnabledDetectingIntruder(this));
		presenter.setIntruderThreshold(Prefs.getPreIntruderCount(this));
	}

	/* Loads the lock screen's ad slot. */
	public final void loadAd() {
		final AdLoader ad = AppLockManager.instance(this).getAdLoader();
		if (adContainer != null && ad != null) {
			ad.load(adContainer, this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		if (presenter != null) {
			presenter.onBackKeyPressed();
		}
		finishAffinity();
	}

	@Override
	public void onResume() {
		super.onResume();
		final Context context = this;
		if (FingerprintSupportChecker.getInstance(context).isSupported() && Prefs.isEnabledFingerprint(context)) {
			FingerprintSupportChecker.getInstance(context).startListening(this);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// A null intent keeps the previous name; a new one also refreshes the lock view.
			lockedPackageName = intent.getStringExtra("current_package_name_lock_window");
			// The name is replaced even when the new one is empty; the view is rebuilt only when
			// it is non-empty and the presenter exists.
			if (presenter != null && !TextUtils.isEmpty(lockedPackageName)) {
				addLockView();
			}
		}
	}
}
