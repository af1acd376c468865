/*
 * Builds the app-lock settings screen. Each row reads its current value from Prefs when the views
 * are set up, and user changes are written back to Prefs; several of them are also announced with
 * a broadcast, and receivers must match its action string and extra keys. initViews runs once from
 * onCreate after the layout is inflated. onResume re-reads the lock type, device-admin state,
 * lock-screen flag and lucky-number marker, so the screen shows changes made in the activities it
 * opens. Radio and row clicks go through onClick and switch toggles through onCheckedChanged, both
 * keyed on view ids, while the device-admin switch uses its own click lambda that confirms through
 * a dialog.
 */
package valvinex.applocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;

import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;
import valvinex.applocker.views.GuideCoverView;

import unnamed.BaseLockActivity;
import unnamed.DelayLockDialog;
import unnamed.DeviceAdminHelper;
import unnamed.FingerprintSupportChecker;
import unnamed.LuckyNumberDialog;
import unnamed.PermissionChecker;

public class SettingActivityAppLock extends BaseLockActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These views are kept as fields because onResume and the dialog callbacks update them after
     * initViews has returned.
     */
    public SwitchCompat scDeviceAdmin;
    public TextView tvModePasscode;
    public TextView tvLockScreenFlag;
    public AppCompatRadioButton rbPin, rbPattern;
    public View ivAlert, dotView;

    @Override
    public void initViews() {
        super.initViews();
        titleView.setText(R.string.setting);
        AppCompatRadioButton rbDefault = findViewById(R.id.rb_default);
        AppCompatRadioButton rbScreenOnOff = findViewById(R.id.rb_screen_on_off);
        AppCompatRadioButton rbDelay = findViewById(R.id.rb_delay);
        // Stored lock mode 0, 1 or 2 selects the default, screen on/off or delay button; any other
        // value leaves none of the three checked.
        int lockMode = Prefs.lockMode(this);
        switch (lockMode) {
            case 0:
                rbDefault.setChecked(true);
                break;
            case 1:
                rbScreenOnOff.setChecked(true);
                break;
            case 2:
                rbDelay.setChecked(true);
                break;
        }
        // Click listeners rather than checked-change listeners are used, so the setChecked calls
        // above do not write Prefs or send broadcasts.
        rbDefault.setOnClickListener(this);
        rbScreenOnOff.setOnClickListener(this);
        rbDelay.setOnClickListener(this);
        SwitchCompat scAppAdded = findViewById(R.id.sc_app_added);
        // Above API 25 (N_MR1) the row is hidden and gets no listener, so its preference can only
        // change on older systems.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            scAppAdded.setVisibility(View.GONE);
        } else {
            scAppAdded.setChecked(Prefs.getPreLockInstallApp(this));
            scAppAdded.setOnCheckedChangeListener(this);
        }

        TextView about = findViewById(R.id.tv_about);
        final Class<? extends Activity> aboutActivity =
                AppLockManager
                        .instance(this)
                        .getActivityAbout();
        // The About row appears only when AppLockManager supplies an activity class to open.
        if (aboutActivity != null) {
            about.setVisibility(View.VISIBLE);
            about.setOnClickListener(v -> openActivity(aboutActivity, v));
        } else {
            about.setVisibility(View.GONE);
        }

        //Vibrate
        SwitchCompat scVibrate = findViewById(R.id.sc_vibrate);
        // The initial state is set before the listener is attached, so restoring it does not fire
        // onCheckedChanged and send a broadcast.
        scVibrate.setChecked(Prefs.enabledVibrate(this));
        scVibrate.setOnCheckedChangeListener(this);

        //Uninstall protection
        boolean isAdminActive = DeviceAdminHelper.isAdminActive(this);
        ivAlert = findViewById(R.id.iv_alert);
        // The alert icon is visible exactly when device admin is inactive; onResume keeps this
        // pairing in step.
        ivAlert.setVisibility(isAdminActive ? View.GONE : View.VISIBLE);
        scDeviceAdmin = findViewById(R.id.sc_device_admin);
        scDeviceAdmin.setChecked(isAdminActive);
        // A click listener is used instead of a checked-change listener, so the switch's new
        // visual state can be undone through the dialog flow in onDeviceAdminToggle.
        scDeviceAdmin.setOnClickListener(v -> onDeviceAdminToggle(v));
        //Stealth Mode
        SwitchCompat scHidePattern = findViewById(R.id.sc_hide_pattern);
        scHidePattern.setChecked(Prefs.isInStealthMode(this));
        scHidePattern.setOnCheckedChangeListener(this);
        //Random keys
        SwitchCompat scRandomKey = findViewById(R.id.sc_random_key);
        scRandomKey.setChecked(Prefs.isEnabledRandomKeyboard(this));
        scRandomKey.setOnCheckedChangeListener(this);
        //lockScreen
        findViewById(R.id.rl_lockScreen).setOnClickListener(this);
        tvLockScreenFlag = findViewById(R.id.tv_lockScreen_flag);

        //Passcode
        tvModePasscode = findViewById(R.id.tv_mode_passcode);
        tvModePasscode.setOnClickListener(v -> onPasscodeModeClick(v));
        //Fingerprint
        SwitchCompat scFingerprint = findViewById(R.id.sc_fingerprint);
        // When fingerprint is unsupported, the switch keeps its layout visibility and gets no
        // listener, so it never writes the fingerprint preference.
        if (FingerprintSupportChecker.getInstance(this).isSupported()) {
            scFingerprint.setVisibility(View.VISIBLE);
            scFingerprint.setChecked(Prefs.isEnabledFingerprint(this));
            scFingerprint.setOnCheckedChangeListener(this);
        }
        //PIN
        rbPin = findViewById(R.id.rb_pin);
        //Pattern
        rbPattern = findViewById(R.id.rb_pattern);
        // Lock type 0 checks PIN and 1 checks pattern; onResume repeats this mapping and also sets
        // the passcode label.
        int mode = Prefs.lockType(this);
        switch (mode) {
            case 0:
                rbPin.setChecked(true);
                break;
            case 1:
                rbPattern.setChecked(true);
                break;
        }
        rbPin.setOnClickListener(this);
        rbPattern.setOnClickListener(this);

        //Lucky num
        findViewById(R.id.ll_num).setOnClickListener(this);
        TextView luckyNumText = findViewById(R.id.tv_lucky_num);
        dotView = findViewById(R.id.dot_view);
        // An empty or null lucky number shows the "set" text and a visible dot; a saved one shows
        // the "change" text and hides the dot.
        boolean noLuck = TextUtils.isEmpty(Prefs.luckyNumber(this));
        luckyNumText.setText(noLuck ? R.string.set_lucky_num : R.string.change_lucky_num);
        dotView.setVisibility(!noLuck ? View.INVISIBLE : View.VISIBLE);

        // A launching intent carrying AlertUninstallProtection = true overlays the guide on the
        // device-admin row straight away.
        if (getIntent() != null && getIntent().getBooleanExtra("AlertUninstallProtection", false)) {
            showDeviceAdminGuide();
        }

        View addWhiteListView = findViewById(R.id.tv_add_whitelist);
        addWhiteListView.setOnClickListener(this);
        // The whitelist row stays in the layout but is hidden unless PermissionChecker reports the
        // permission as granted.
        if (!PermissionChecker.isGranted()) {
            addWhiteListView.setVisibility(View.GONE);
        }
    }

    /**
     * The view argument is not used; the activity class alone decides what is started.
     */
    private void openActivity(Class<? extends Activity> clazz, View view) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * The current admin state, not the switch's toggled state, chooses the dialog. Active admin
     * gets a cancellable deactivate prompt; inactive admin gets a non-cancellable prompt whose
     * only button activates.
     */
    private void onDeviceAdminToggle(View v) {
        boolean isAdminActive = DeviceAdminHelper.isAdminActive(this);
        if (isAdminActive) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_deactive_msg);
            builder.setNegativeButton(R.string.dialog_deactive_cancel, (d, w) -> onDeactivateCancelled(d, w));
            builder.setPositiveButton("OK", (d, w) -> onDeactivateAdminConfirmed(d, w));
            // Back-press or outside-touch cancellation reuses the negative-button handler by
            // passing BUTTON_NEGATIVE, so the switch is reset in every cancel path.
            builder.setOnCancelListener(d -> onDeactivateCancelled(d, DialogInterface.BUTTON_NEGATIVE));
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.dialog_active_title);
            builder.setMessage(R.string.dialog_active_msg);
            builder.setPositiveButton(R.string.dialog_active, (d, w) -> onActivateAdminConfirmed(d, w));
            builder.create().show();
        }
    }

    private void onActivateAdminConfirmed(DialogInterface d, int w) {
        DeviceAdminHelper.activateAdmin(this);
    }

    private void onDeactivateAdminConfirmed(DialogInterface d, int w) {
        DeviceAdminHelper.deactivateAdmin(this);
    }

    private void onDeactivateCancelled(DialogInterface d, int w) {
        // Re-reading the real admin state undoes the toggle the click already applied to the
        // switch.
        scDeviceAdmin.setChecked(
                DeviceAdminHelper.isAdminActive(this));
        d.dismiss();
    }

    private void onPasscodeModeClick(View v) {
        // Reopens the password screen for the stored lock type as a change, not a first setup,
        // with no theme restore and a previous theme id of 0.
        final int currentMode = Prefs.lockType(this);
        startChangePassword(currentMode, false, false, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void showDeviceAdminGuide() {
        GuideCoverView coverView = new GuideCoverView(this);
        coverView.setTargetView(findViewById(R.id.rl_device_admin));
        View rootView = getWindow().getDecorView();
        // Posting the addView defers it to the parent's message queue instead of adding a child
        // during the current layout or creation pass.
        final FrameLayout parent = getParentFrameLayout(rootView);
        parent.post(() -> parent.addView(coverView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)));
        // Any touch on the cover removes it and returns true, so the touch does not reach the
        // settings rows underneath.
        coverView.setOnTouchListener((v, event) -> {
            parent.removeView(coverView);
            return true;
        });
    }

    private FrameLayout getParentFrameLayout(View rootView) {
        // When the root is already a FrameLayout it is used directly and no views are moved.
        if (rootView instanceof FrameLayout) {
            return (FrameLayout) rootView;
        }
        FrameLayout frameLayout = new FrameLayout(this);
        ViewGroup rootParent = (ViewGroup) rootView.getParent();
        // Otherwise a new FrameLayout takes the root's slot: same index and layout params in its
        // parent, with the root moved inside it and filling it. The overlay can then be stacked on
        // top as a sibling.
        int index = rootParent.indexOfChild(rootView);
        rootParent.removeView(rootView);
        // A negative index means the root was not found among its parent's children, so the
        // wrapper is appended instead.
        if (index >= 0) {
            rootParent.addView(frameLayout, index, rootView.getLayoutParams());
        } else {
            rootParent.addView(frameLayout, rootView.getLayoutParams());
        }
        frameLayout.addView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    /**
     * start changePasswordActivity
     *
     * @param currentMode        lock type to change
     * @param setUpNewPassword   set up password
     * @param restoreThemeOption restore Theme Option
     * @param preThemeId         id of the theme in use before the change
     */
    public void startChangePassword(int currentMode,
                                    boolean setUpNewPassword,
                                    boolean restoreThemeOption,
                                    final int preThemeId) {
        // The four extra keys are what ChangePasswordActivityAppLock reads. preThemeId lets that
        // screen put back the theme that was switched away from before setup.
        Intent intent = new Intent(this, ChangePasswordActivityAppLock.class);
        intent.putExtra("intent_mode", currentMode);
        intent.putExtra("intent_setUp", setUpNewPassword);
        intent.putExtra("intent_pre_theme_id", preThemeId);
        intent.putExtra("intent_restore_theme", restoreThemeOption);
        startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepareWindow runs before setContentView, and initViews runs after it, because every
        // findViewById in initViews needs the inflated layout.
        prepareWindow();
        setContentView(R.layout.activity_setting);
        initViews();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume", "onResume ");
        // Re-syncing here covers returns from the password, lock-screen and device-admin screens.
        // For example, if PIN setup was abandoned while lockType stayed 1, the pattern button is
        // checked again.
        int mode = Prefs.lockType(this);
        switch (mode) {
            case 0:
                rbPin.setChecked(true);
                tvModePasscode.setText(getString(R.string.pin_passcode));
                break;
            case 1:
                rbPattern.setChecked(true);
                tvModePasscode.setText(getString(R.string.pattern_passcode));
                break;
        }
        final boolean isActive = DeviceAdminHelper.isAdminActive(this);
        scDeviceAdmin.setChecked(isActive);
        ivAlert.setVisibility(isActive ? View.GONE : View.VISIBLE);
        boolean enabledLockScreen = Prefs.isEnabledLockscreen(this);
        // The lock-screen row shows ON in the accent color or OFF in the secondary text color,
        // following the stored flag.
        if (enabledLockScreen) {
            tvLockScreenFlag.setText("ON");
            tvLockScreenFlag.setTextColor(getResources().getColor(R.color.accent));
        } else {
            tvLockScreenFlag.setText("OFF");
            tvLockScreenFlag.setTextColor(getResources().getColor(R.color.secondary_text));
        }
        boolean noLuck = TextUtils.isEmpty(Prefs.luckyNumber(this));
        dotView.setVisibility(!noLuck ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch writes only its own preference. Vibrate, stealth mode and fingerprint also
        // broadcast the change, the first two carrying the new boolean under their extra keys.
        if (buttonView.getId() == R.id.sc_app_added) {
            Prefs.setPreLockInstallApp(this, isChecked);
        } else if (buttonView.getId() == R.id.sc_vibrate) {
            Prefs.setEnabledVibrate(this, isChecked);
            //send Broadcast
            Intent intent = new Intent("intent_vibrate_enabled");
            intent.putExtra("VibrateEnabled", isChecked);
            sendBroadcast(intent);
        } else if (buttonView.getId() == R.id.sc_hide_pattern) {
            Prefs.setInStealthMode(this, isChecked);
            Intent intent = new Intent("intent_In_Stealth_Mode");
            intent.putExtra("InStealthMode", isChecked);
            sendBroadcast(intent);

        } else if (buttonView.getId() == R.id.sc_random_key) {
            Prefs.setEnabledRandomKeyboard(this, isChecked);
        } else if (buttonView.getId() == R.id.sc_fingerprint) {
            Prefs.enabledFingerPrint(this, isChecked);
            sendBroadcast(new Intent("intent_fingerprint"));
        }
    }

    @Override
    public void onClick(View v) {
        // The first block handles only the three lock-mode buttons. Other radio ids fall through
        // its switch untouched and are handled by the second block.
        if (v instanceof AppCompatRadioButton) {
            boolean checked = ((AppCompatRadioButton) v).isChecked();
            // One intent is built per click, and the chosen branch adds the mode under
            // intent_switch_lock_mode_key before sending it.
            Intent intent = new Intent("intent_switch_lock_mode");
            switch (v.getId()) {
                case R.id.rb_default:
                    if (checked) {
                        Prefs.setLockMode(this, 0);
                        intent.putExtra("intent_switch_lock_mode_key", 0);
                        sendBroadcast(intent);
                    }
                    break;
                case R.id.rb_screen_on_off:
                    if (checked) {
                        Prefs.setLockMode(this, 1);
                        intent.putExtra("intent_switch_lock_mode_key", 1);
                        sendBroadcast(intent);
                    }
                    break;
                case R.id.rb_delay:
                    if (checked) {
                        // For delay mode, the preference and broadcast wait for the dialog to be
                        // dismissed and carry its delay time. They are sent on every dismissal,
                        // not only after a confirm.
                        final DelayLockDialog delayLockDialog = new DelayLockDialog(this);
                        delayLockDialog.show();
                        delayLockDialog.setOnDismissListener(dialog -> {
                            Prefs.setLockMode(getApplicationContext(), 2);
                            intent.putExtra("intent_switch_lock_mode_key", 2);
                            intent.putExtra("intent_delay_lock_time_key", delayLockDialog.getDelayTime());
                            sendBroadcast(intent);
                        });
                    }
                    break;
            }
        }
        if (v instanceof AppCompatRadioButton) {
            boolean checked = ((AppCompatRadioButton) v).isChecked();
            switch (v.getId()) {
                case R.id.rb_pin:
                    if (checked) {
                        // An empty stored PIN means none exists yet. In that case the lock type is
                        // not saved here; setup happens first in the password screen.
                        boolean setUpPassword = TextUtils.isEmpty(Prefs.pinPassword(this));
                        if (!setUpPassword) {
                            Prefs.setLockType(getApplicationContext(), 0);
                            // With a PIN already saved, the switch to type 0 is immediate. The
                            // break leaves the switch statement, skipping the setup path below.
                            ThemeManager.instance().reloadTheme();
                            tvModePasscode.setText(getString(R.string.pin_passcode));
                            break;
                        }
                        // The current theme id is captured before switchTheme(0), so the password
                        // screen can restore it. For example, a user on theme 5 sets up a PIN
                        // under theme 0 and then gets theme 5 back.
                        int currentThemeId = ThemeManager.instance().getTheme().getId();
                        ThemeManager.instance().switchTheme(0);
                        startChangePassword(0, setUpPassword, true, currentThemeId);
                    }
                    break;
                case R.id.rb_pattern:
                    if (checked) {
                        // Mirrors the PIN branch for pattern: save type 1 at once when a pattern
                        // exists. Otherwise switch to theme 2 and start setup in mode 1 with the
                        // previous theme id.
                        boolean setUpPassword = TextUtils.isEmpty(Prefs.patternPassword(this));
                        if (!setUpPassword) {
                            tvModePasscode.setText(getString(R.string.pattern_passcode));
                            Prefs.setLockType(getApplicationContext(), 1);
                            ThemeManager.instance().reloadTheme();
                            break;
                        }
                        int currentThemeId = ThemeManager.instance().getTheme().getId();
                        ThemeManager.instance().switchTheme(2);
                        startChangePassword(1, setUpPassword, true, currentThemeId);
                    }
                    break;
            }
        }

        // Row clicks are checked after the radio blocks; a radio button's id matches none of
        // these, so nothing more happens for it.
        if (v.getId() == R.id.rl_lockScreen) {
            startActivity(new Intent(this, LockScreenSettingActivityAppLock.class));
        } else if (v.getId() == R.id.ll_num) {
            LuckyNumberDialog dialog = new LuckyNumberDialog(this);
            dialog.show();
            // The row follows a newly saved number at once; a dialog brings no onResume.
            dialog.setOnDismissListener(d -> {
                boolean noLuck = TextUtils.isEmpty(Prefs.luckyNumber(this));
                ((TextView) findViewById(R.id.tv_lucky_num)).setText(noLuck ? R.string.set_lucky_num : R.string.change_lucky_num);
                dotView.setVisibility(!noLuck ? View.INVISIBLE : View.VISIBLE);
            });
        } else if (v.getId() == R.id.tv_add_whitelist) {
            startActivity(new Intent(this, LockedInRecentsActivityAppLock.class));
            // Replaces the default activity transition with a fade for the whitelist screen only.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
