/*
 * Guides the user through locking this app in the system recent-tasks list and detects when that
 * screen is shown. Each onStop resets the retry counter and posts a message that messageHandler
 * handles 200 ms later. The handler reads the foreground class name. If it matches a known recents
 * activity, the handler sets recentsConfirmed and turns the button into "done"; otherwise it posts
 * itself again while retries remain. Once recentsConfirmed is set, openRecentTask finishes the
 * page. onDestroy removes any pending messages.
 */
package valvinex.applocker;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import valvinex.applocker.pref.Prefs;

import com.airbnb.lottie.LottieAnimationView;

import unnamed.BaseLockActivity;
import unnamed.ForegroundAppMonitor;
import unnamed.HuaweiRom;
import unnamed.PermissionChecker;
import unnamed.RecentsHelper;
import valvinex.messagesecurity.utils.ToastUtilsMS;

/**
 * Locks this app itself in the recent tasks list.
 * <p>The page keeps polling to tell whether the system recents screen has been opened.
 */
public class LockedInRecentsActivityAppLock extends BaseLockActivity {

	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The monitor has to be refreshed before getCurrentClassName returns the current
			// foreground activity.
			foregroundMonitor.update();
			String currentClassName = foregroundMonitor.getCurrentClassName();
			if ("com.android.systemui.recents.RecentsActivity".equals(currentClassName) || "com.coloros.recents.RecentsActivity".equals(currentClassName)) {
				if (PermissionChecker.getRom() instanceof HuaweiRom) {
					ToastUtilsMS.toastShort(LockedInRecentsActivityAppLock.this, R.string.lock_recent_2_huawei);
				} else {
					ToastUtilsMS.toastShort(LockedInRecentsActivityAppLock.this, R.string.lock_recent_2);
				}
				recentsConfirmed = true;
				confirmButton.setText(R.string.done);
			} else if (retryCount < 10) {
				ToastUtilsMS.toastShort(LockedInRecentsActivityAppLock.this, R.string.lock_recent_2);
				messageHandler.sendEmptyMessageDelayed(1, 200);
				retryCount++;
			}
		}
	};
	/**
	 * Set either by the polling handler or by the direct check in openRecentTask; once true, the
	 * button finishes the page.
	 */
	public boolean recentsConfirmed;
	public ForegroundAppMonitor foregroundMonitor;
	public TextView hintText;
	public LottieAnimationView lottieView;
	public Button confirmButton;
	public int retryCount;
	public long lastResumeTime;

	@Override
	public void initViews() {
		super.initViews();
		// Zero resource ids turn off the window transition animation for this page.
		overridePendingTransition(0, 0);
		foregroundMonitor = new ForegroundAppMonitor(getApplicationContext());
		titleView.setText(R.string.whitelist);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		hintText = findViewById(R.id.tv_2);
		lottieView = findViewById(R.id.lav);
		confirmButton = findViewById(R.id.bt_ok);
		// The animation is loaded and played only when PermissionChecker reports that one exists
		// for this device.
		if (PermissionChecker.hasRecentsAnimation()) {
			lottieView.setImageAssetsFolder("recents/images");
			lottieView.setAnimation(PermissionChecker.getRecentsAnimation());
			lottieView.playAnimation();
		}
		if (PermissionChecker.getRom() instanceof HuaweiRom) {
			hintText.setText(R.string.lock_recent_2_huawei);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locked_recents);
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending poll messages so the handler does not touch this page's views after it is
		// destroyed.
		messageHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// elapsedRealtime is monotonic, so the later difference is not affected by changes to the
		// wall clock.
		lastResumeTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Example: resumed at 10,000 ms and stopped at 12,500 ms gives 2,500, which is more than
		// 2,000, so the preference is set.
		if ((SystemClock.elapsedRealtime() - lastResumeTime) > 2000) {
			/* user prefer locked the recent list. */
			Prefs.setPreLockedRecent(this, true);
		}
		retryCount = 0;
		messageHandler.sendEmptyMessageDelayed(1, 200);
	}

	public void openRecentTask(View view) {
		if (recentsConfirmed) {
			finish();
		} else {
			/* toast, telling the user to lock the app in the recents list. */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				ToastUtilsMS.toastShort(this, R.string.lock_recent_1);
			} else {
				if (RecentsHelper.isRecentsLocked()) {
					recentsConfirmed = true;
					confirmButton.setText(R.string.done);
				} else {
					ToastUtilsMS.toastShort(this, R.string.lock_recent_1);
				}
			}
		}
	}
}
