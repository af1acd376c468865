/*
 * Builds, shows and tears down a full-screen lock window that asks for a PIN, pattern or
 * fingerprint before a package can be used. The constructor calls initViews, which reads prefs and
 * then applyTheme, which inflates either the pattern or the PIN stub. show attaches the root view
 * through WindowManager, and loadAppInfo fills in the icon, name and layout. Results reach
 * handleAttemptResult through FingerprintController, or arrive as fingerprint callbacks, and the
 * failedAttempts count decides when the intruder camera appears. dismiss detaches everything, and
 * the shared handler carries deferred attach and detach calls that show and dismiss clear.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.InputStream;

import valvinex.applocker.AdLoader;
import valvinex.applocker.AppLockManager;
import valvinex.applocker.LockWindowActivity;
import valvinex.applocker.R;
import valvinex.applocker.ThemeActivityAppLock;
import valvinex.applocker.features.intruder.IntruderAlertActivity;
import valvinex.applocker.features.intruder.IntruderSettingsActivityAppLock;
import valvinex.applocker.features.intruder.data.IntruderProvider;
import valvinex.applocker.features.lockscreen.fingerprint.CustomWallpaperActivity;
import valvinex.applocker.features.lockscreen.fingerprint.FakeFingerprintActivity;
import valvinex.applocker.features.theme.PatternTheme;
import valvinex.applocker.features.theme.PinTheme;
import valvinex.applocker.features.theme.Theme;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.features.theme.video.VideoPlayerView;
import valvinex.applocker.pref.Prefs;
import valvinex.applocker.views.BackKeyRelativeLayout;
import valvinex.applocker.views.LockPatternView;
import valvinex.applocker.views.LockPinView;

/**
 * Handles clicks on the theme icon and the forgot-password text, receives fingerprint results, and
 * handles back presses from the root layout.
 */
public class LockScreenOverlay
    implements View.OnClickListener,
        FingerprintSupportChecker.FingerprintListener,
        BackKeyRelativeLayout.OnBackKeyListener {

  public Context context;
  /**
   * May be null; each call checks it before use.
   */
  public AttemptListener listener;
  /**
   * Bound to the looper of the thread that constructs the overlay, so posted attach and detach
   * calls run there.
   */
  public Handler handler = new Handler();
  public BackKeyRelativeLayout rootView;
  public WindowManager windowManager;
  public WindowManager.LayoutParams windowParams;
  public TextView appNameText;
  public TextView guideText;
  public TextView forgetPswText;
  public ImageView appIcon;
  public ImageView appIconBig;
  public View contentView;
  public View themeView;
  public ImageView fingerprintIcon;
  public LockPatternView patternView;
  /**
   * applyTheme inflates only one of patternView and pinView, so the other stays null.
   */
  public LockPinView pinView;
  public ViewGroup adContainer;
  public VideoPlayerView videoView;
  public Theme theme;
  public FingerprintController fingerprintController;
  public AnimatorSet animatorSet;
  /**
   * Read from Prefs in initViews. It picks the layout in loadAppInfo, gates the intruder camera
   * and decides whether dismiss resets the theme.
   */
  public boolean adMode;
  public ForgotPasswordView forgetPswView;
  public boolean fingerprintEnabled;
  public String packageName;
  public IntruderCameraView intruderCamera;
  public boolean intruderEnabled;
  /**
   * The camera is added only when failedAttempts equals this value exactly.
   */
  public int intruderThreshold;
  public int failedAttempts;
  public int bottomMargin;
  public int adBottomMargin;
  /**
   * Starts true, so the overlay reports itself dismissed before its first show.
   */
  public boolean dismissed = true;
  /**
   * Only the lock-screen constructor changes this.
   */
  public boolean passwordRequired = true;

  /**
   * On success, notifies the listener and may open the intruder alert. On failure, shakes the
   * visible icon, may show the forgot-password text and counts toward the intruder camera.
   */
  private void handleAttemptResult(boolean result) {
    if (result) {
      if (this.listener != null) {
        this.listener.onAttemptSucceeded();
      }

      if (IntruderProvider.matchCount > 0) {
        try {
          // Set to -1 before starting the activity, so a later success does not open the alert
          // again.
          IntruderProvider.matchCount = -1;
          Intent intent = new Intent(context, IntruderAlertActivity.class);
          // The context may not be an Activity, and starting an activity from a non-Activity
          // context needs NEW_TASK.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      if (this.listener != null) {
        this.listener.onAttemptFailed();
      }

      if (this.appIconBig.getVisibility() == View.VISIBLE) {
        // For an icon 90 px wide, the margin is 30, giving keyframes 30, 0, -30, 0. Each run lasts
        // 150 ms and repeats twice, so the shake takes 450 ms.
        final int margin = this.appIconBig.getWidth() / 3;
        ObjectAnimator objectAnimator =
            ObjectAnimator.ofFloat(
                this.appIconBig, "TranslationX", new float[] {margin, 0.0f, -margin, 0.0f});
        objectAnimator.setDuration(150L);
        objectAnimator.setRepeatCount(2);
        objectAnimator.start();
      } else {
        final int margin = this.appIcon.getWidth() / 3;
        ObjectAnimator objectAnimator =
            ObjectAnimator.ofFloat(
                this.appIcon, "TranslationX", new float[] {margin, 0.0f, -margin, 0.0f});
        objectAnimator.setDuration(150L);
        objectAnimator.setRepeatCount(2);
        objectAnimator.start();
      }

      // The link appears only when a recovery value has been stored.
      if (!TextUtils.isEmpty(Prefs.luckyNumber(context))) {
        this.forgetPswText.setVisibility(View.VISIBLE);
        this.forgetPswText.setOnClickListener(this);
      }
      if (intruderEnabled) {
        failedAttempts++;

        // Because the test is equality, the camera is added once per show. With a threshold of 3
        // it is added on the third failure, and a threshold of 0 is never reached.
        if (failedAttempts == intruderThreshold) {
          if (adMode) {
            intruderCamera =
                new IntruderCameraView(
                    context, packageName);
            // A 1x1 size keeps the camera view practically invisible.
            rootView.addView(intruderCamera, new ViewGroup.LayoutParams(1, 1));
          }
        }
      }
    }
  }

  /**
   * Swallows WindowManager errors so that a posted retry cannot crash the handler thread.
   */
  private void attachLockView() {
    try {
      this.windowManager.addView(this.rootView, this.windowParams);
    } catch (Exception t) {
      t.printStackTrace();
    }
  }


  private void attachLockViewDeferred() {
    try {
      this.windowManager.addView(this.rootView, this.windowParams);
    } catch (Exception t) {
      t.printStackTrace();
    }
  }

  /**
   * Used as the video playback listener, so the lock content hides when that callback fires.
   */
  private void hideContent() {
    this.contentView.setVisibility(View.GONE);
  }
  private void detachLockView() {
    try {
      this.windowManager.removeView(this.rootView);
    } catch (Exception t) {
      t.printStackTrace();
    }
  }

  /**
   * Resets the per-session state, starts the fingerprint prompt if enabled, attaches the window
   * and fills in the target app's details.
   */
  public void show(String packageName) {
    dismissed = false;
    loadAd();
    failedAttempts = 0;
    this.packageName = packageName;
    // Drops attach and detach calls still queued from an earlier show or dismiss.
    handler.removeCallbacksAndMessages(null);

    // The guide text joins the fingerprint hint with the pattern or PIN hint, depending on the
    // theme type.
    if (FingerprintSupportChecker.getInstance(context).isSupported() && fingerprintEnabled) {
      FakeFingerprintActivity.launch(context, this);
      fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
      fingerprintIcon.setVisibility(View.VISIBLE);
        if (theme != null && theme.getThemeType() == 200)
          guideText.setText(String.format("%s %s", context.getString(R.string.draw_locker_fingerprint), context.getString(R.string.draw_locker_pattern)));
        else
          guideText.setText(String.format("%s %s", context.getString(R.string.draw_locker_fingerprint), context.getString(R.string.input_four_pin)));

    } else {
      this.fingerprintIcon.setVisibility(View.INVISIBLE);
    }

    // windowParams is set only by initWindowParams, so a caller that skips it gets no window.
    if (this.windowManager != null && this.rootView != null && this.windowParams != null) {
      try {
        if (!ViewCompat.isAttachedToWindow(this.rootView)) {
          this.windowManager.addView(this.rootView, this.windowParams);
        }  else {
          this.handler.post(() -> attachLockView());
        }
      } catch (Exception t) {
        t.printStackTrace();
        // If the immediate add throws, the add is tried once more through the handler.
        this.handler.post(() -> attachLockViewDeferred());
      }
    }
    if (themeView != null) {
      themeView.setVisibility(View.GONE);
    }
    loadAppInfo(packageName);
  }

  /**
   * Prepares the same state as show but attaches no window, hides the ad and starts no fingerprint
   * prompt. It returns the root view so the caller can host it.
   */
  public BackKeyRelativeLayout prepareForPackage(String packageName) {

    if (adContainer!=null)
      adContainer.setVisibility(View.GONE);
    failedAttempts = 0;
    this.packageName = packageName;
    this.handler.removeCallbacksAndMessages(null);

    if (FingerprintSupportChecker.getInstance(context).isSupported() && fingerprintEnabled) {
      fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
      fingerprintIcon.setVisibility(View.VISIBLE);
      if (theme != null && theme.getThemeType() == 200)
        guideText.setText(String.format("%s %s", context.getString(R.string.draw_locker_fingerprint), context.getString(R.string.draw_locker_pattern)));
      else
        guideText.setText(String.format("%s %s", context.getString(R.string.draw_locker_fingerprint), context.getString(R.string.input_four_pin)));
    } else {
      fingerprintIcon.setVisibility(View.INVISIBLE);
    }



    loadAppInfo(packageName);
    return rootView;
  }

  /**
   * A missing icon leaves the previous drawables, and a label lookup error is only logged; both
   * let the layout setup below continue.
   */
  public final void loadAppInfo(String packageName) {
    this.contentView.setVisibility(View.VISIBLE);
    try {
      PackageManager packageManager = this.context.getPackageManager();
      try {
        Drawable drawable = packageManager.getApplicationIcon(packageName);
        this.appIcon.setImageDrawable(drawable);
        this.appIconBig.setImageDrawable(drawable);
      } catch (Exception e) {
        e.printStackTrace();
      }
      this.appIcon.setVisibility(View.VISIBLE);
      this.appNameText.setVisibility(View.VISIBLE);
      this.appNameText.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)));
    } catch (Exception e) {
      e.printStackTrace();
    }


    // The argument is the inverse of adMode: adMode true calls applyAdLayout(false), which shows
    // the big icon and guide text.
    if (adMode) {
      applyAdLayout(false);
    } else {
      applyAdLayout(true);
    }
    // Hidden until a failed attempt brings it back.
    forgetPswText.setVisibility(View.INVISIBLE);
    // theme is set by applyTheme in initViews, so it is non-null here unless loading failed.
    if (theme.isVideo() && videoView != null) {
      videoView.setVisibility(View.VISIBLE);
      videoView.setPlayBackListener(
                  () -> hideContent());
      try {
        videoView.setDataSource(theme.getVideoFileDesc());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Each field is created only once, so later calls keep earlier values.
   */
  public void initWindowParams() {
    if (this.windowManager == null) {
      this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    if (this.windowParams == null) {
      this.windowParams = new WindowManager.LayoutParams();
      // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlay windows in place of
      // TYPE_SYSTEM_ALERT.
      this.windowParams.type =
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
              ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
              : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
      this.windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      // The overlay covers the whole screen.
      this.windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      this.windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
      // FLAG_NOT_FOCUSABLE is not set, so the window takes key events, which the back-key handling
      // relies on.
      this.windowParams.flags =
          WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
              | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
              | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
      // TRANSLUCENT lets transparent parts of the background show through.
      this.windowParams.format = PixelFormat.TRANSLUCENT;
      this.windowParams.windowAnimations = 0;
    }
  }

  /**
   * Views must be found before applyTheme, which writes guideText and forgetPswText.
   * fingerprintController must exist before applyTheme too, because applyTheme attaches the
   * pattern or PIN view to it.
   */
  public final void initViews() {
    this.rootView =
        (BackKeyRelativeLayout)
            LayoutInflater.from(context).inflate(R.layout.layout_service_lock_view, null);
    this.rootView.setOnBackKeyListener(this);
    this.contentView = this.rootView.findViewById(R.id.rl_content);
    this.themeView = this.rootView.findViewById(R.id.iv_theme);
    this.appIcon = this.rootView.findViewById(R.id.iv_app_icon);
    this.appIconBig = this.rootView.findViewById(R.id.iv_app_icon_big);
    this.appNameText = this.rootView.findViewById(R.id.tv_app_name);
    this.guideText = this.rootView.findViewById(R.id.tv_guide);
    this.themeView.setOnClickListener(this);
    this.fingerprintIcon = this.rootView.findViewById(R.id.iv_fingerprint);
    this.pinView = this.rootView.findViewById(R.id.lockPinView);
    this.adContainer = this.rootView.findViewById(R.id.view_container_ad);
    // The controller reports each entry result to handleAttemptResult.
    fingerprintController =
        new FingerprintController(context, this::handleAttemptResult);
    this.forgetPswText = this.rootView.findViewById(R.id.tv_forget_psw);
    adMode = Prefs.isAlwaysAllowed(context);
    fingerprintEnabled = Prefs.isEnabledFingerprint(context);

    // The return value is not used.
    Prefs.getPreClickPhAdc(context);
    applyTheme();

    intruderEnabled = IntruderSettingsActivityAppLock.isIntruderDetectionEnabled(context);
    intruderThreshold = Prefs.getPreIntruderCount(context);
  }

    /**
     * Reads the fingerprint pref directly, not the cached fingerprintEnabled field.
     */
    public void startFingerprint() {
      if (FingerprintSupportChecker.getInstance(context).isSupported() && Prefs.isEnabledFingerprint(context)) {
        FakeFingerprintActivity.launch(context, this);
      }
    }

  /**
   * dismiss dereferences rootView, so it must run before release.
   */
  public void release() {
    if (this.pinView != null) {
      this.pinView.clearImages();
    }
    this.pinView = null;
    this.patternView = null;
    this.rootView = null;
    this.windowManager = null;
  }

  /**
   * Ends the session: it stops the fingerprint prompt, camera, animation, the forgot-password view
   * and video, then removes the window.
   */
  public void dismiss() {
    dismissed = true;
    this.handler.removeCallbacksAndMessages(null);
    if (FingerprintSupportChecker.getInstance(context).isSupported() && Prefs.isEnabledFingerprint(context)) {
      FakeFingerprintActivity.dismiss();
    }
    // Removes the intruder camera view if one was added.
    rootView.removeView(intruderCamera);
    if (animatorSet != null && animatorSet.isRunning()) {
      animatorSet.end();
      animatorSet.cancel();
    }
    if (forgetPswView != null) {
      forgetPswView.dismiss();
      forgetPswView = null;
    }
    if (videoView != null) {
      videoView.setVisibility(View.INVISIBLE);
      videoView.release();
    }

    this.contentView.setVisibility(View.INVISIBLE);
    if (this.windowManager != null && this.rootView != null) {
      // An attached root is removed at once; otherwise the removal is posted to the handler.
      if (ViewCompat.isAttachedToWindow(rootView)) {
        try {
          this.windowManager.removeView(this.rootView);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        handler.post(() -> detachLockView());
      }
    }
    resetThemeIfUnlocked();
  }

  /**
   * Resets the shared theme when adMode is off and the theme reports isLocked. Any exception is
   * only logged, including one from a null theme.
   */
  public void resetThemeIfUnlocked() {
    try {
      if (!adMode && theme.isLocked()) {
        ThemeManager.instance().resetTheme();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads the shared theme on demand and wraps it for the pattern or PIN type. It then inflates
   * that input view and applies the background and text colours. A ViewStub leaves the hierarchy
   * once inflated, so this can run only once per rootView.
   */
  public void applyTheme() {
    theme = ThemeManager.instance().getTheme();
    if (theme == null) {
      ThemeManager.instance().loadTheme(context);
      theme = ThemeManager.instance().getTheme();
    }
    // theme type 200 is the pattern lock, anything else is the PIN lock
    if (theme.getThemeType() == 200) {
      theme = new PatternTheme(theme);
      guideText.setText(R.string.draw_locker_pattern);
      bottomMargin = (int) this.context.getResources().getDimension(R.dimen.pattern_bottom_margin);
      adBottomMargin = (int) this.context.getResources().getDimension(R.dimen.pattern_ad_bottom_margin);
      this.patternView = (LockPatternView) ((ViewStub) this.rootView.findViewById(R.id.vs_patternView)).inflate();
      fingerprintController.attach(patternView);
    } else {
      theme = new PinTheme(theme);
      guideText.setText(R.string.input_four_pin);
      bottomMargin = (int) this.context.getResources().getDimension(R.dimen.pin_bottom_margin);
      adBottomMargin = (int) this.context.getResources().getDimension(R.dimen.pin_ad_bottom_margin);
      this.pinView = (LockPinView) ((ViewStub) this.rootView.findViewById(R.id.vs_pinView)).inflate();
      fingerprintController.attach(pinView);
    }
    if (theme.isVideo()) {
      videoView = (VideoPlayerView) ((ViewStub)rootView.findViewById(R.id.vs_videoView)).inflate();
    }
    theme.setThemeBackground(context, contentView);
    appNameText.setTextColor(theme.getTextColor(context));
    guideText.setTextColor(theme.getTextColor(context));
    forgetPswText.setTextColor(theme.getTextColor(context));
  }

  /**
   * While the forgot-password view has the back key disabled, the first press closes that view and
   * re-enables the key. Any other press goes to the home screen and sends a local broadcast.
   */
  @Override
  public void onBackKeyPressed() {
    if (this.rootView != null && this.rootView.isDisabledBackKey()) {
      rootView.setDisableBackKey(false);
      if (forgetPswView != null) {
        forgetPswView.dismiss();
        forgetPswView = null;
      }

    } else {
      try {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_lock_action_home"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Opens the theme screen with an extra marking the lock screen as its source. It finishes the
    // hosting activity's task group when the context is LockWindowActivity.
    if (id == R.id.iv_theme) {
        if (FingerprintSupportChecker.getInstance(context).isSupported()) {
          FakeFingerprintActivity.dismiss();
        }
        try {
          Intent intent = new Intent(context, ThemeActivityAppLock.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("start_theme_from_lock_screen", true);
          context.startActivity(intent);

          if (context instanceof LockWindowActivity) {
            ((LockWindowActivity) context).finishAffinity();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
    } else if (id == R.id.tv_forget_psw) {
        if (FingerprintSupportChecker.getInstance(context).isSupported()) {
          FakeFingerprintActivity.dismiss();
        }
        // Disabling the back key makes the next back press close this view, not leave to the home
        // screen.
        forgetPswView = new ForgotPasswordView(rootView, context);
        if (this.rootView != null) {
          this.rootView.setDisableBackKey(true);
        }
    }
  }

  public void setTactileFeedback(boolean enabled) {
    if (this.patternView != null) {
      this.patternView.setTactileFeedbackEnabled(enabled);
    }
    if (this.pinView != null) {
      this.pinView.setTactileFeedbackEnabled(enabled);
    }
  }

  /**
   * true shows the small icon and name, hides the big icon and guide text, and uses
   * adBottomMargin. false does the opposite with bottomMargin. The input view's params must be
   * RelativeLayout.LayoutParams.
   */
  public void applyAdLayout(boolean adMode) {
    View child;
    if (this.theme.getThemeType() == 200) {
      this.patternView.setVisibility(View.VISIBLE);
      child = this.patternView;
    } else {
      // Clears any partly entered PIN before the view is shown again.
      this.pinView.reset();
      this.pinView.requestLayout();
      this.pinView.setVisibility(View.VISIBLE);
      child = this.pinView;
    }
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) child.getLayoutParams();
    if (adMode) {
      this.appIcon.setVisibility(View.VISIBLE);
      this.appNameText.setVisibility(View.VISIBLE);
      this.appIconBig.setVisibility(View.INVISIBLE);
      guideText.setVisibility(View.INVISIBLE);
      layoutParams.bottomMargin = this.adBottomMargin;
    } else {
      this.appIcon.setVisibility(View.INVISIBLE);
      this.appNameText.setVisibility(View.INVISIBLE);
      this.appIconBig.setVisibility(View.VISIBLE);
      guideText.setVisibility(View.VISIBLE);
      layoutParams.bottomMargin = this.bottomMargin;
    }
    child.setLayoutParams(layoutParams);
  }

  public void setAdMode(boolean mode) {
    this.adMode = mode;
  }

  public void setStealthMode(boolean stealth) {
    if (patternView != null) {
      patternView.setInStealthMode(stealth);
    }
  }
  /**
   * Only notifies the listener; unlike a success in handleAttemptResult, it does not check for an
   * intruder alert.
   */
  @Override
  public void onFingerprintSuccess() {
    if (listener != null) {
      listener.onAttemptSucceeded();
    }
  }

  public interface AttemptListener {
    void onAttemptFailed();

    void onAttemptSucceeded();
  }
  /**
   * The views are built at once, so every later method can rely on rootView and the found
   * children.
   */
  public LockScreenOverlay(Context context, AttemptListener listener) {
    this.context = context;
    this.listener = listener;
    this.initViews();
  }

  /**
   * The device lock screen, drawn over the chosen wallpaper: a right PIN or pattern closes it, or a
   * tap when no password is asked on the lock screen.
   */
  public LockScreenOverlay(Context context) {
    // The delegating constructor builds the views first, so contentView exists when loadWallpaper
    // runs.
    this(context, null);
    passwordRequired = Prefs.isEnabledPasswordOnLockscreen(context);
    // With no password required, fingerprint is turned off too: true &= false gives false.
    fingerprintEnabled &= passwordRequired;
    // Runs after applyTheme has set the theme background, so a readable wallpaper replaces it.
    loadWallpaper();
    // Replaces the null listener given to this(...), so a right entry dismisses the overlay.
    this.listener =
        new AttemptListener() {
          @Override
          public void onAttemptFailed() {}

          @Override
          public void onAttemptSucceeded() {
            dismiss();
          }
        };
  }

  /**
   * Shows the overlay window over everything, with this app's own icon and name.
   */
  public void show() {
    // Window params must exist before show(String) tries to attach.
    initWindowParams();
    show(context.getPackageName());
    // Without a password, the input view and guide are hidden, and one tap on the content
    // dismisses the overlay.
    if (!passwordRequired) {
      (patternView != null ? patternView : pinView).setVisibility(View.GONE);
      guideText.setVisibility(View.INVISIBLE);
      contentView.setOnClickListener(v -> dismiss());
    }
  }

  /**
   * Index 50000 is the picture saved by CustomWallpaperActivity, any other index a bundled
   * wallpaper. A picture that cannot be read keeps the theme background.
   */
  public void loadWallpaper() {
    int index = Prefs.getWallpaperIndex(context);
    // The try block closes the stream either way. A missing file or asset throws, and the error is
    // only logged.
    try (InputStream in = index == 50000
        ? new FileInputStream(CustomWallpaperActivity.getWallpaperFile(context))
        : context.getAssets().open("wallpapers/wallpaper_" + index + ".webp")) {
      Bitmap bitmap = BitmapFactory.decodeStream(in);
      if (bitmap != null) {
        contentView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean isDismissed() {
    return dismissed;
  }

  /**
   * Updates only the flag; the fingerprint icon changes on the next show or prepareForPackage.
   */
  public void refreshFingerprintState() {
    fingerprintEnabled = Prefs.isEnabledFingerprint(context);
  }

  public void setIntruderEnabled(boolean enable) {
    intruderEnabled = enable;
  }

  public void setFailedAttempts(int failedAttempts) {
    this.failedAttempts = failedAttempts;
  }

  public void setIntruderThreshold(int intruderThreshold) {
    this.intruderThreshold = intruderThreshold;
  }

  /**
   * Does nothing if there is no ad container or no loader; otherwise it shows the container and
   * loads the ad into it.
   */
  public final void loadAd() {
    AdLoader adLoader = AppLockManager.instance(context).getAdLoader();
    if (adContainer == null || adLoader == null)
      return;
    adContainer.setVisibility(View.VISIBLE);
    adLoader.load(adContainer, context);
  }

  /**
   * Mirrors the failure branch of handleAttemptResult without the forgot-password text. Adding the
   * camera is wrapped in try so a camera error cannot stop the shake animation.
   */
  @Override
  public void onFingerprintFailed() {
    if (listener != null) {
      listener.onAttemptFailed();
    }

    if (intruderEnabled) {
      failedAttempts++;

      if (failedAttempts == intruderThreshold) {
        if (adMode) {
          try {
            intruderCamera =
                new IntruderCameraView(
                    context, packageName);
            rootView.addView(intruderCamera, new ViewGroup.LayoutParams(1, 1));
          } catch (Exception t) {
            t.printStackTrace();
          }
        }
      }
    }
    if (this.appIconBig.getVisibility() == View.VISIBLE) {
      final int margin = this.appIconBig.getWidth() / 3;
      ObjectAnimator objectAnimator =
          ObjectAnimator.ofFloat(
              this.appIconBig, "TranslationX", new float[] {margin, 0.0f, -margin, 0.0f});
      objectAnimator.setDuration(150L);
      objectAnimator.setRepeatCount(2);
      objectAnimator.start();
    } else {
      final int margin = this.appIcon.getWidth() / 3;
      ObjectAnimator objectAnimator =
          ObjectAnimator.ofFloat(this.appIcon, "TranslationX", new float[] {margin, 0.0f, -margin, 0.0f});
      objectAnimator.setDuration(150L);
      objectAnimator.setRepeatCount(2);
      objectAnimator.start();
    }
  }
}
