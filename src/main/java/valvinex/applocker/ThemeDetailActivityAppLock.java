/*
 * Shows a large preview of one theme, received as a Theme parcelable in the intent's "bundle"
 * extra, and lets the user apply it or fetch its package from the store. onResume labels the
 * button applied, download or apply, and sets the download flag that onClick reads. Applying
 * switches ThemeManager to the theme. When no password of the matching kind is stored, the screen
 * closes only after ChangePasswordActivityAppLock reports success for request 300.
 */
package valvinex.applocker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import valvinex.applocker.features.theme.Theme;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;
import valvinex.messagesecurity.utils.ToastUtilsMS;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import unnamed.BaseLockActivity;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.ScreenUtils;

/**
 * Show theme preview and operation on it
 * 
 */
public class ThemeDetailActivityAppLock extends BaseLockActivity implements View.OnClickListener {

	public ImageView previewView;
	public ImageView closeView;
	public Button applyButton;
	public Theme theme;
	public boolean needsDownload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		prepareWindow();
		setContentView(R.layout.activity_theme_detail);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			// Unparcelling with the app's own class loader lets getParcelable resolve the Theme
			// class.
			bundle.setClassLoader(Theme.class.getClassLoader());
			theme = bundle.getParcelable("Theme");
		}
		// Finishing inside onCreate ends the activity before initViews runs, and it also keeps
		// onResume, which reads theme and applyButton, from running.
		if (theme == null) {
			finish();
		} else {
			initViews();
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		applyButton = findViewById(R.id.tv_apply);
		applyButton.setOnClickListener(this);

		previewView = findViewById(R.id.iv_preview);
		closeView = findViewById(R.id.iv_close);
		closeView.setOnClickListener(this);

		// Recalculate the scale of the relative layout
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
		if (lp == null) {
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int screenHeight = ScreenUtils.getScreenHeight(this);
		if (screenHeight > 3000) {
			screenHeight = 2560;
		}
		// Heights above 3000 px count as 2560. Example: a 1920 px screen gives height 1232 and
		// width 1232 * 495 / 880 = 693; a 3200 px screen gives 1642 and 923.
		lp.height = (int) (screenHeight * 1232 / 1920f);
		lp.width = (int) (lp.height * 495 / 880f);
		previewView.setLayoutParams(lp);

		Glide.with(this).load(theme.getPreviewUrl()).apply(RequestOptions.placeholderOf(R.drawable.theme_preview)).into(previewView);
		// The listener is never removed, so after every layout pass the close icon is placed
		// again, replacing the position the layout gave it.
		previewView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			centerPreview();
		});
	}

	/**
	 * Centers the close icon on the preview's top-left corner. Example: a preview at left 100, top
	 * 200 with a 48 x 48 icon gives the icon bounds 76,176 to 124,224.
	 */
	private void centerPreview() {
		int left = previewView.getLeft() - closeView.getWidth() / 2;
		int top = previewView.getTop() - closeView.getHeight() / 2;
		closeView.layout(left, top, left + closeView.getWidth(), top + closeView.getHeight());
	}

	public final void applyTheme() {
		int previousThemeId = ThemeManager.instance().getTheme().getId();
		ThemeManager.instance().switchTheme(theme.getId());
		// Type 100 is checked against the PIN password and opens setup in mode 0; any other type
		// is checked against the pattern password and uses mode 1.
		if (theme.getThemeType() == 100) {
			boolean noPasswordSet = TextUtils.isEmpty(Prefs.pinPassword(getApplicationContext()));
			if (noPasswordSet) {
				ThemeManager.instance().switchTheme(theme.getId());
				launchPasswordSetup(0, noPasswordSet, previousThemeId);
				return;
			}
		} else {
			boolean noPasswordSet = TextUtils.isEmpty(Prefs.patternPassword(getApplicationContext()));
			if (noPasswordSet) {
				ThemeManager.instance().switchTheme(theme.getId());
				launchPasswordSetup(1, noPasswordSet, previousThemeId);
				return;
			}
		}
		setResult(RESULT_OK);
		applyButton.setText(R.string.applied);
		applyButton.setEnabled(false);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Request code 300 is the one onActivityResult checks, and the previously active theme id
	 * travels with the request.
	 */
	public final void launchPasswordSetup(int mode, boolean setup, int previousThemeId) {
		Logger.log("setup theme with lockType; " + mode);
		Intent intent = new Intent(this, ChangePasswordActivityAppLock.class);
		intent.putExtra("intent_mode", mode);
		intent.putExtra("intent_setUp", setup);
		intent.putExtra("intent_pre_theme_id", previousThemeId);
		intent.putExtra("intent_restore_theme", true);
		startActivityForResult(intent, 300);
	}

	public final boolean isDownloadRequired() {
		// True only for a theme of resource type 2000 whose package PackageUtils does not find
		// installed.
		if (theme != null && theme.getResType() == 2000) {
			if (!PackageUtils.isInstalled(this.getApplicationContext(), theme.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome leaves the screen open, with the theme already switched by applyTheme.
		if (resultCode == RESULT_OK) {
			if (requestCode == 300) {
				if (data != null) {
					boolean success = data.getBooleanExtra("setUpSuccessfull", false);
					if (success) {
						ToastUtilsMS.toastShort(getApplicationContext(), R.string.apply_theme);
						applyButton.setText(R.string.applied);
						applyButton.setEnabled(false);
						setResult(RESULT_OK);
						finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close: {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
			case R.id.tv_apply: {
				// A theme whose package is missing is fetched from the store first; onResume then offers apply.
				if (needsDownload) {
					String url = "details?id=" + theme.getPackageName();
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + url)));
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + url)));
					}
				} else {
					applyTheme();
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a package installed from the store turns the
		// button from download to apply.
		if (ThemeManager.instance().getTheme().getId() == theme.getId()) {
			applyButton.setText(R.string.applied);
			applyButton.setEnabled(false);
		} else {
			needsDownload = isDownloadRequired();
			if (needsDownload) {
				applyButton.setText(R.string.download);
			} else {
				applyButton.setText(R.string.apply);
			}
		}
	}
}
