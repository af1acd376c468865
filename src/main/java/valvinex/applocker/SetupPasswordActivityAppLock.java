/*
 * Shows the PIN or pattern screen (lockType 0 means PIN, anything else pattern) and works in one
 * of two modes. If no hash is stored yet for that lock type it runs first-time setup, and
 * otherwise it checks the entry against the stored hash. initViews picks the theme, which may be
 * built from theme-plugin intent extras, inflates the matching input view from its ViewStub, and
 * then calls setupLockState to decide the mode. The PIN and pattern callbacks either verify the
 * hashed input and route to the next screen, or run a two-step enter-and-confirm flow that stores
 * the hash. Every exit goes through finishSetup, and a start count kept in Prefs is raised in
 * onCreate and lowered in onBackPressed.
 */
package valvinex.applocker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valvinex.applocker.features.intruder.IntruderAlertActivity;
import valvinex.applocker.features.intruder.IntruderSettingsActivityAppLock;
import valvinex.applocker.features.intruder.IntruderSetupActivityAppLock;
import valvinex.applocker.features.intruder.data.IntruderProvider;
import valvinex.applocker.features.theme.PatternTheme;
import valvinex.applocker.features.theme.PinTheme;
import valvinex.applocker.features.theme.RemoteThemeTool;
import valvinex.applocker.features.theme.Theme;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.features.theme.ThemeServer;
import valvinex.applocker.features.theme.video.VideoPlayerView;
import valvinex.applocker.pref.Prefs;
import valvinex.applocker.services.LockService;
import valvinex.applocker.views.GuideNumView;
import valvinex.applocker.views.LockPatternView;
import valvinex.applocker.views.LockPinView;
import valvinex.messagesecurity.utils.ToastUtilsMS;

import java.util.LinkedHashMap;
import java.util.List;

import unnamed.BaseLockActivity;
import unnamed.FingerprintSupportChecker;
import unnamed.ForgetPasswordDialog;
import unnamed.IntruderCameraView;
import unnamed.PasswordHasher;
import unnamed.ScreenUtils;

public class SetupPasswordActivityAppLock extends BaseLockActivity implements View.OnClickListener, FingerprintSupportChecker.FingerprintListener, LockPatternView.OnPatternListener, LockPinView.OnPinListener {
    public TextView guideText;
    public TextView resetText;
    public TextView guideTitle;
    public TextView luckyNumberTitle;
    public TextView luckyNumberField;
    public TextView forgetPasswordText;
    public View contentView;
    public Button acceptButton;
    /**
     * True when no password is stored for the active lock type; it is set only in setupLockState
     * and never cleared, so the mode stays fixed for this activity instance.
     */
    public boolean setupMode;
    /**
     * True while the first of the two setup entries is awaited; it turns false after that entry
     * and is set back to true by the reset link.
     */
    public boolean firstEntry = true;
    public boolean openIntruder;
    public boolean intruderEnabled;
    /**
     * Counts wrong entries in this instance only. The capture view is added only when the count
     * equals intruderThreshold exactly, so with a threshold of 3 it is added on the third wrong
     * try and not again on the fourth.
     */
    public int intruderAttempts;
    public int intruderThreshold;
    /**
     * String resource ids for the prompt, confirm and mismatch messages, chosen in initViews
     * according to the lock type.
     */
    public int titleRes;
    public int confirmRes;
    public int mismatchRes;
    public boolean fromThemePlugin;
    public GuideNumView guideNum1;
    public GuideNumView guideNum2;
    public GuideNumView guideNum3;
    public IntruderCameraView intruderCaptureView;
    public LockPatternView patternView;
    public LockPinView pinView;
    public Theme theme;
    public VideoPlayerView videoView;
    /**
     * Plain first setup entry, with a pattern kept in its string form; it is held only until
     * confirmation and only its hash is written to Prefs.
     */
    public String firstInput;
    public ImageView appIcon;
    public ImageView fingerprintIcon;
    /**
     * Start count after this launch's increment; a value of 1 marks the first run and sends PIN
     * setup on to the recommendation screen.
     */
    public int startCount;
    public RelativeLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        // setStatusBarColor exists only from Lollipop onward, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_setup_password);
        initViews();

        // Must run before any input callback, because onPinComplete reads startCount.
        incrementStartCount();
        // From Android O, apps are limited in starting background services, so
        // startForegroundService is used there and startService below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), LockService.class));
        }
        else {
            startService(new Intent(getApplicationContext(), LockService.class));
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // Initial lock type from Prefs; a plugin theme can override it below.
        int lockType = Prefs.lockType(this);

        theme = ThemeManager.instance().getTheme();
        patternView = findViewById(R.id.lockPatternView);
        pinView = findViewById(R.id.pinView);
        contentView = findViewById(R.id.rl_content);
        rootLayout = findViewById(R.id.parent);

        Intent intent = getIntent();
        if (intent != null) {
            fromThemePlugin = intent.getBooleanExtra("FromThemePlugin", false);
            int id = intent.getIntExtra("ThemeId", -1);
            String name = intent.getStringExtra("ThemeName");
            String packageName = intent.getStringExtra("ThemePackageName");
            int type = intent.getIntExtra("ThemeType", -1);
            boolean isVideo = intent.getBooleanExtra("isVideo", false);
            // The plugin branch runs only when the flag is set and a positive theme id is given;
            // ThemeServer's map is keyed by the id as a string.
            if (fromThemePlugin && id > 0) {
                LinkedHashMap<String, Theme> themeMap = ThemeServer.themes(this);
                theme = themeMap.get(String.valueOf(id));
                // An unknown theme without a usable type (negative) closes the screen. Otherwise a
                // Theme is built from the extras with resType 2000 and saved.
                if (theme == null) {
                    if (type < 0) {
                        finish();
                        return;
                    }
                    theme = new Theme();
                    theme.setId(id);
                    theme.setName(name);
                    theme.setPackageName(packageName);
                    theme.setThemeType(type);
                    theme.setResType(2000);
                    theme.setVideo(isVideo);
                    ThemeManager.instance().saveTheme(theme);
                }
                // The result of the exist check is not used here.
                RemoteThemeTool.instance().exist(getApplicationContext(), theme.getPackageName());

                // Type 200 selects a pattern and any other type a PIN. Inflating the stub here
                // makes the null checks further down skip a second inflation, since a ViewStub can
                // be inflated only once.
                if (theme.getThemeType() == 200) {
                    lockType = 1;
                    patternView = (LockPatternView) ((ViewStub) findViewById(R.id.vs_patternView)).inflate();
                    patternView.applyTheme(theme);
                }
                else {
                    lockType = 0;
                    pinView = (LockPinView) ((ViewStub) findViewById(R.id.vs_pinView)).inflate();
                    pinView.applyTheme(theme);
                }

                // On O and later the plugin theme is applied at once only when a password of that
                // type already exists; otherwise it is applied after setup completes in the input
                // callbacks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (theme.getThemeType() == 100) {
                        if (!TextUtils.isEmpty(Prefs.pinPassword(this))) {
                            ThemeManager.instance().switchTheme(id);
                        }
                    }
                    else if (theme.getThemeType() == 200) {
                        if (!TextUtils.isEmpty(Prefs.patternPassword(this))) {
                            ThemeManager.instance().switchTheme(id);
                        }
                    }
                }
            }
        }

        guideText = findViewById(R.id.tv_guide);
        // These layout params are changed in place and set back at the end of the branch, so the
        // ABOVE rule places the guide text just above whichever input view is in use.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guideText.getLayoutParams();
        lp.bottomMargin = ScreenUtils.dpToPx(this, 30.0F);
        if (lockType == 0) {
            if (pinView == null) {
                pinView = (LockPinView) ((ViewStub) findViewById(R.id.vs_pinView)).inflate();
            }

            pinView.setOnPinListener(this);
            titleRes = R.string.input_four_pin;
            confirmRes = R.string.confirm_four_pin;
            mismatchRes = R.string.pin_not_match;
            lp.addRule(RelativeLayout.ABOVE, R.id.lockPinView);
        }
        else {
            if (patternView == null) {
                patternView = (LockPatternView) ((ViewStub) findViewById(R.id.vs_patternView)).inflate();
            }

            patternView.setOnPatternListener(this);
            titleRes = R.string.draw_locker_pattern;
            confirmRes = R.string.draw_to_confirm;
            mismatchRes = R.string.pattern_to_redraw;
            lp.addRule(RelativeLayout.ABOVE, R.id.lockPatternView);
        }
        guideText.setLayoutParams(lp);

        appIcon = findViewById(R.id.iv_app_icon);
        resetText = findViewById(R.id.tv_reset);
        resetText.setOnClickListener(this);
        guideText.setText(titleRes);
        fingerprintIcon = findViewById(R.id.iv_fingerprint);
        forgetPasswordText = findViewById(R.id.tv_forget_psw);
        forgetPasswordText.setOnClickListener(this);
        // This check comes before setupLockState, which reads theme.getTextColor.
        if (theme == null) {
            finish();
            return;
        }
        setupLockState(lockType);

        // The wrapper is chosen by theme type (200 gives a pattern theme), not by lockType.
        if (theme.getThemeType() == 200) {
            theme = new PatternTheme(theme);
        }
        else {
            theme = new PinTheme(theme);
        }

        theme.setThemeBackground(this, contentView);
        guideText.setTextColor(theme.getTextColor(this));
        resetText.setTextColor(theme.getTextColor(this));
        forgetPasswordText.setTextColor(theme.getTextColor(this));
        // The video stub is inflated only for video themes, so videoView stays null otherwise;
        // onStart and onStop both allow for that.
        if (theme.isVideo()) {
            videoView = (VideoPlayerView) ((ViewStub) findViewById(R.id.vs_videoView)).inflate();
        }

        luckyNumberTitle = findViewById(R.id.tv_lucky_num_title);
        luckyNumberField = findViewById(R.id.et_lucky_number);
        acceptButton = findViewById(R.id.bt_accept);
        acceptButton.setOnClickListener(this);

        // OpenIntruder sends a successful unlock to intruder setup instead of the main screen.
        if (getIntent() != null) {
            openIntruder = getIntent().getBooleanExtra("OpenIntruder", false);
        }

        intruderEnabled = IntruderSettingsActivityAppLock.isIntruderDetectionEnabled(this);
        intruderThreshold = Prefs.getPreIntruderCount(this);
    }

    /**
     * Setup mode is chosen when the stored password for the given type is empty. In that mode the
     * guide stub is inflated and its three GuideNumView steps are shown one by one: after the
     * first pattern, after the confirmation, and after the lucky number. Otherwise the fingerprint
     * listener is added only when fingerprint is supported and enabled, and the forget-password
     * link shows only when a lucky number is saved.
     */
    public final void setupLockState(int lockType) {
        String patternPwd = Prefs.patternPassword(this);
        String pinPwd = Prefs.pinPassword(this);
        if (lockType == 0) {
            if (TextUtils.isEmpty(pinPwd)) {
                setupMode = true;
            }
        }
        else {
            if (TextUtils.isEmpty(patternPwd)) {
                setupMode = true;
            }
        }

        if (setupMode) {
            appIcon.setVisibility(View.INVISIBLE);
            // The guide stub is inflated only in setup mode, so guideNum1 to guideNum3 and
            // guideTitle stay null while verifying.
            View guideView = ((ViewStub) findViewById(R.id.vs_guide)).inflate();
            guideTitle = guideView.findViewById(R.id.tv_title);
            guideTitle.setTextColor(theme.getTextColor(this));
            guideNum1 = guideView.findViewById(R.id.gnv_1);
            guideNum2 = guideView.findViewById(R.id.gnv_2);
            guideNum3 = guideView.findViewById(R.id.gnv_3);
        }
        else {
            if (FingerprintSupportChecker.getInstance(this).isSupported()) {
                if (Prefs.isEnabledFingerprint(this)) {
                    fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
                    FingerprintSupportChecker.getInstance(this).addListener(this);
                }
            }
            if (!TextUtils.isEmpty(Prefs.luckyNumber(this))) {
                forgetPasswordText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reached through the forget-password dialog. It opens the change screen in non-setup mode for
     * the current lock type, then closes this screen.
     */
    private void openChangePassword() {
        int lockType = Prefs.lockType(this);
        Intent intent = new Intent(this, ChangePasswordActivityAppLock.class);
        intent.putExtra("intent_mode", lockType);
        intent.putExtra("intent_setUp", false);
        intent.putExtra("intent_enter_home", true);
        intent.putExtra("intent_pre_theme_id", 0);
        intent.putExtra("intent_restore_theme", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishSetup();
    }

    /**
     * Passed to the video view as its playback listener; onStart makes the content visible again.
     */
    private void hideContent() {
        contentView.setVisibility(View.GONE);
    }

    /**
     * Follows the same routing as a correct PIN or pattern: intruder setup when OpenIntruder was
     * set, and the main screen otherwise.
     */
    @Override
    public void onFingerprintSuccess() {
        if (openIntruder) {
            startActivity(new Intent(this, IntruderSetupActivityAppLock.class));
            finishSetup();
        }
        else {
            startActivity(new Intent(this, AppLockManager.instance(this).getActivityMainAppLock()));
            finishSetup();
        }

        // A positive static matchCount opens the intruder alert once. The count is set to -1
        // before the start, so later unlocks do not open it again.
        if (IntruderProvider.matchCount > 0) {
            try {
                IntruderProvider.matchCount = -1;
                startActivity(new Intent(this, IntruderAlertActivity.class).putExtra("FromMain", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFingerprintFailed() {

    }

    /**
     * Reads, increments and writes back the count; for example, a stored 0 becomes 1, which is
     * both kept in startCount and saved.
     */
    public final void incrementStartCount() {
        startCount = Prefs.startCount(this);
        Prefs.setStartCount(this, ++startCount);
    }

    /**
     * The listener is removed under the same conditions under which setupLockState added it
     * (supported, not setup mode, enabled). Passing 0,0 to overridePendingTransition closes the
     * screen without an animation.
     */
    public void finishSetup() {
        if (FingerprintSupportChecker.getInstance(this).isSupported() && !setupMode) {
            if (Prefs.isEnabledFingerprint(this)) {
                FingerprintSupportChecker.getInstance(this).removeListener();
            }
        }

        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPinEmpty() {
    }

    @Override
    public void onPinDeleted() {
    }

    @Override
    public void onPinComplete(String input) {
        if (!setupMode) {
            // Only hashes are compared; the plain PIN is never stored.
            String hashPwd = PasswordHasher.hash(input);
            if (hashPwd.equals(Prefs.pinPassword(this))) {
                if (openIntruder) {
                    startActivity(new Intent(this, IntruderSetupActivityAppLock.class));
                    finishSetup();
                }
                else {
                    startActivity(new Intent(this, AppLockManager.instance(this).getActivityMainAppLock()));
                    finishSetup();
                }

                if (IntruderProvider.matchCount > 0) {
                    try {
                        IntruderProvider.matchCount = -1;
                        startActivity(new Intent(this, IntruderAlertActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("FromMain", true));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                guideText.setText(R.string.wrong_pincode);
                pinView.reset();
                if (intruderEnabled) {
                    intruderAttempts++;
                    if (intruderAttempts == intruderThreshold && Prefs.isAlwaysAllowed(this)) {
                        intruderCaptureView = new IntruderCameraView(this, getPackageName());
                        // The capture view is attached with 1x1 layout params, so it takes a
                        // single pixel of the root layout.
                        rootLayout.addView(intruderCaptureView, new ViewGroup.LayoutParams(1, 1));
                    }
                }
            }
        }
        else {
            // The first setup entry is kept and the view reset so the same PIN can be typed again
            // to confirm it.
            if (firstEntry) {
                guideText.setText(confirmRes);
                firstInput = input;
                pinView.reset();
                firstEntry = false;
            }
            else {
                // On a match the hash is stored and the theme switched, unless the theme is locked
                // and isAlwaysAllowed is false, in which case a toast is shown and the theme is
                // left alone. The first run (startCount 1) goes to the recommendation screen, and
                // later runs go to the main screen.
                if (firstInput.equals(input)) {
                    Prefs.setPinPassword(getApplicationContext(), PasswordHasher.hash(firstInput));
                    if (!theme.isLocked() || Prefs.isAlwaysAllowed(this)) {
                        ThemeManager.instance().switchTheme(theme.getId());
                    }
                    else {
                        ToastUtilsMS.toastShort(this, "The theme is for VIP");
                    }

                    if (startCount == 1) {
                        startActivity(new Intent(this, RecommendLockActivityAppLock.class));
                    }
                    else {
                        startActivity(new Intent(this, AppLockManager.instance(this).getActivityMainAppLock()));
                    }
                    finishSetup();
                }
                else {
                    // On a mismatch firstInput is kept, so a later matching entry still confirms
                    // it; the reset link lets the user start over.
                    guideText.setText(mismatchRes);
                    pinView.reset();
                    resetText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPatternStart(List<LockPatternView.PatternCell> pattern) {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternComplete(List<LockPatternView.PatternCell> pattern) {
        // Patterns of fewer than 4 cells are rejected; for example, 3 dots shows the
        // at-least-4-dots message and clears the view. A null list passes this check.
        if (pattern == null || pattern.size() >= 4) {
            if (!setupMode) {
                String hashPwd = PasswordHasher.hash(LockPatternView.patternToString(pattern));
                String patternPwd = Prefs.patternPassword(getApplicationContext());
                if (hashPwd.equals(patternPwd)) {
                    if (openIntruder) {
                        startActivity(new Intent(this, IntruderSetupActivityAppLock.class));
                        finishSetup();
                    }
                    else {
                        startActivity(new Intent(this, AppLockManager.instance(this).getActivityMainAppLock()));
                        finishSetup();
                    }

                    if (IntruderProvider.matchCount > 0) {
                        try {
                            IntruderProvider.matchCount = -1;
                            startActivity(new Intent(this, IntruderAlertActivity.class).putExtra("FromMain", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    guideText.setText(R.string.wrong_pattern);
                    patternView.clear();
                    if (intruderEnabled) {
                        intruderAttempts++;
                        if (intruderAttempts == intruderThreshold && Prefs.isAlwaysAllowed(this)) {
                            intruderCaptureView = new IntruderCameraView(this, getPackageName());
                            rootLayout.addView(intruderCaptureView, new ViewGroup.LayoutParams(1, 1));
                        }
                    }
                }
            }
            else {
                // The first drawing is kept in string form, and the first guide step is shown.
                if (firstEntry) {
                    guideText.setText(confirmRes);
                    firstInput = LockPatternView.patternToString(pattern);
                    patternView.clear();

                    firstEntry = false;
                    guideNum1.startShowAnimation();
                }
                else {
                    String draw = LockPatternView.patternToString(pattern);
                    // Unlike PIN setup, a confirmed pattern does not leave the screen. It stores
                    // the hash, hides the pattern and reset link, and shows the lucky-number
                    // entry, so the flow goes on through bt_accept.
                    if (firstInput.equals(draw)) {
                        guideNum2.startShowAnimation();
                        Prefs.setPatternPassword(getApplicationContext(), PasswordHasher.hash(firstInput));
                        if (!theme.isLocked() || Prefs.isAlwaysAllowed(this)) {
                            ThemeManager.instance().switchTheme(theme.getId());
                        }
                        luckyNumberTitle.setVisibility(View.VISIBLE);
                        luckyNumberField.setVisibility(View.VISIBLE);
                        acceptButton.setVisibility(View.VISIBLE);
                        guideText.setText(R.string.lucky_num_desc);
                        patternView.setVisibility(View.INVISIBLE);
                        resetText.setVisibility(View.INVISIBLE);
                    }
                    else {
                        try {
                            guideText.setText(mismatchRes);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        patternView.clear();
                        resetText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        else {
            guideText.setText(R.string.pattern_least_4_dots);
            patternView.clear();
        }
    }

    @Override
    public void onBackPressed() {
        // Undoes onCreate's increment, never going below zero, so leaving from here does not count
        // as a start; for example, 1 becomes 0, and the next onCreate gives 1 again, which takes
        // the first-run path.
        int count = Prefs.startCount(this);
        if (count > 0) {
            count--;
        }
        Prefs.setStartCount(this, count);

        try {
            // Sends the user to the home screen; a failure to start it is only logged, and the
            // screen still closes.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finishSetup();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_accept:
                // An empty field is ignored. Disabling the button stops a second submit, and the
                // 650 ms delay lets the third guide step's animation play before leaving.
                CharSequence chars = luckyNumberField.getText();
                if (!TextUtils.isEmpty(chars)) {
                    acceptButton.setEnabled(false);
                    guideNum3.startShowAnimation();
                    Prefs.setLuckyNumber(this, chars.toString());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SetupPasswordActivityAppLock.this, RecommendLockActivityAppLock.class));
                            finishSetup();
                        }
                    }, 650);
                }
                break;
            // Returns to the first setup entry; firstInput is overwritten by the next first entry,
            // and the first guide step is hidden again.
            case R.id.tv_reset:
                firstEntry = true;
                guideText.setText(titleRes);
                resetText.setVisibility(View.INVISIBLE);
                guideNum1.startHideAnimation();
                break;

            case R.id.tv_forget_psw:
                ForgetPasswordDialog dialog = new ForgetPasswordDialog(this);
                dialog.setOnConfirmListener(() -> openChangePassword());
                dialog.show();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Content is made visible on every start because the video playback listener may have
        // hidden it. A failure to set the data source is only logged.
        contentView.setVisibility(View.VISIBLE);

        if (theme.isVideo()) {
            if (videoView != null) {
                videoView.setVisibility(View.VISIBLE);
                videoView.setPlayBackListener(() -> hideContent());
                try {
                    videoView.setDataSource(theme.getVideoFileDesc());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The player is released on every stop; onStart sets the data source again when the screen
     * returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.release();
        }
    }
}
