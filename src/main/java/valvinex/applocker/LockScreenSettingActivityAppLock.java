/*
 * Settings screen for the app's own lock screen. The master switch writes Prefs and broadcasts
 * "intent_lockscreen_enable" with LockScreenEnabled. While it is off, the password switch, the
 * wallpaper entry and the system-lock shortcut are disabled and greyed, and the
 * password-on-lockscreen setting is forced to false. The shortcut to system password settings is
 * hidden when the device keyguard is not secure.
 */
package valvinex.applocker;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import valvinex.applocker.features.lockscreen.fingerprint.CustomWallpaperActivity;
import valvinex.applocker.pref.Prefs;

import unnamed.BaseLockActivity;

public class LockScreenSettingActivityAppLock extends BaseLockActivity
        implements CompoundButton.OnCheckedChangeListener {

    public SwitchCompat lockScreenSwitch;
    public SwitchCompat passwordSwitch;
    public TextView turnOffSysText;
    public TextView wallpaperText;

    @Override
    public void initViews() {
        super.initViews();

        titleView.setText(R.string.safe_lockscreen);

        turnOffSysText = findViewById(R.id.tv_turn_off_sys);
        turnOffSysText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system screen for setting a device password. Any failure, such as no
                // activity handling the action, is swallowed, so the tap then does nothing.
                try {
                    startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                } catch (Exception e) {
                }
            }
        });

        lockScreenSwitch = findViewById(R.id.sc_lock_screen);
        boolean enabledLockScreen = Prefs.isEnabledLockscreen(this);
        lockScreenSwitch.setChecked(enabledLockScreen);
        lockScreenSwitch.setOnCheckedChangeListener(this);

        passwordSwitch = findViewById(R.id.sc_lock_screen_psw);
        wallpaperText = findViewById(R.id.tv_custom_wallpaper);
        wallpaperText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LockScreenSettingActivityAppLock.this, CustomWallpaperActivity.class));
            }
        });
        // When the lock screen is off on opening, the stored password flag is also written false
        // so both prefs agree. These setChecked calls happen before the listener is attached
        // below, so they trigger no callback.
        if (!enabledLockScreen) {
            passwordSwitch.setChecked(false);
            passwordSwitch.setEnabled(false);
            passwordSwitch.setTextColor(getResources().getColor(R.color.secondary_text));
            Prefs.enabledPasswordOnLockscreen(this, false);
            wallpaperText.setEnabled(false);
            wallpaperText.setTextColor(getResources().getColor(R.color.secondary_text));

            turnOffSysText.setEnabled(false);
            passwordSwitch.setTextColor(getResources().getColor(R.color.secondary_text));
        } else {
            passwordSwitch.setChecked(Prefs.isEnabledPasswordOnLockscreen(this));
        }
        passwordSwitch.setOnCheckedChangeListener(this);

        // Checked once when the views are set up, so a change to the device lock while this screen
        // is open is not reflected.
        if (!isLockscreenSecure()) {
            turnOffSysText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only on Jelly Bean or later with a secure keyguard. Older versions and any
     * exception give false, which hides the shortcut.
     */
    public boolean isLockscreenSecure() {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return keyguardManager.isKeyguardSecure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(R.layout.activity_lockscreen_setting);

        initViews();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the master switch off calls passwordSwitch.setChecked(false). If the password
        // switch was checked, this fires this method again for sc_lock_screen_psw and stores
        // false. Turning the master switch on re-enables the controls but leaves the password
        // switch unchecked.
        if (buttonView.getId() == R.id.sc_lock_screen) {
            Prefs.enabledLockscreen(this, isChecked);
            if (isChecked) {
                passwordSwitch.setEnabled(true);
                passwordSwitch.setTextColor(getResources().getColor(R.color.primary_text));
                wallpaperText.setEnabled(true);
                wallpaperText.setTextColor(getResources().getColor(R.color.primary_text));
                turnOffSysText.setEnabled(true);
                passwordSwitch.setTextColor(getResources().getColor(R.color.primary_text));
            } else {
                passwordSwitch.setChecked(false);
                passwordSwitch.setEnabled(false);
                passwordSwitch.setTextColor(getResources().getColor(R.color.secondary_text));
                wallpaperText.setEnabled(false);
                wallpaperText.setTextColor(getResources().getColor(R.color.secondary_text));
                turnOffSysText.setEnabled(false);
                passwordSwitch.setTextColor(getResources().getColor(R.color.secondary_text));
            }
            // The broadcast goes out on every change of the master switch, in both directions,
            // carrying the new state.
            Intent intent = new Intent("intent_lockscreen_enable");
            intent.putExtra("LockScreenEnabled", isChecked);
            sendBroadcast(intent);
        } else if (buttonView.getId() == R.id.sc_lock_screen_psw) {
            Prefs.enabledPasswordOnLockscreen(this, isChecked);
        }
    }

}
