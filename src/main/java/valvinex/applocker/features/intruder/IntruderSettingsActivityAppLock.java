/*
 * Lets the user turn intruder detection on or off and pick how many failed attempts, from 1 to 5,
 * trigger it. Each change is saved in Prefs and broadcast as an intent carrying the new value.
 */
package valvinex.applocker.features.intruder;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import valvinex.applocker.R;
import valvinex.applocker.pref.Prefs;

import unnamed.BaseLockActivity;

/**
 * Intruder detection settings.
 *
 */
public class IntruderSettingsActivityAppLock extends BaseLockActivity {

	public SwitchCompat enableSwitch;
	public TextView attemptsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareWindow();
		setContentView(R.layout.activity_intruder_settings);
		initViews();
	}

	/**
	 * Detection counts as enabled only when the preference is on and the camera permission has
	 * been granted.
	 */
	public static boolean isIntruderDetectionEnabled(Context context) {
		return Prefs.isEnabledDetectingIntruder(context)
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void initViews() {
		super.initViews();
		getSupportActionBar().setTitle(R.string.setting);

		enableSwitch = findViewById(R.id.sc_enable);
		attemptsView = findViewById(R.id.tv_attempts_count);

		boolean checked = Prefs.isEnabledDetectingIntruder(this);
		// The stored state is set before the listener is attached, so opening the screen sends no
		// broadcast and writes nothing back.
		enableSwitch.setChecked(checked);
		enableSwitch.setText(checked ? R.string.on : R.string.off);
		enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Intent intent = new Intent("intent_intruder_enable");
				intent.putExtra("IntruderEnabled", isChecked);
				sendBroadcast(intent);

				Prefs.enabledDetectingIntruder(IntruderSettingsActivityAppLock.this, isChecked);
				enableSwitch.setText(isChecked ? R.string.on : R.string.off);
			}
		});

		attemptsView.setText("" + Prefs.getPreIntruderCount(this));
	}

	public void selectAttemptsCount(View view) {
		final String[] values = {"1", "2", "3", "4", "5"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item indexes run from 0 to 4, one below the value shown.
		builder.setItems(values, (dialog, which) -> onAttemptSelected(values, dialog, which));
		builder.create().show();
	}

	/**
	 * Stores and broadcasts which + 1. Example: tapping "3" gives which 2, so the label reads "3",
	 * Prefs stores 3 and "IntruderAttempts" carries 3.
	 */
	private void onAttemptSelected(String[] values, DialogInterface dialog, int which) {
		Log.i("AppLockBaseActivity", "onClick which: " + which);
		attemptsView.setText(values[which]);
		Prefs.setPreIntruderCount(this, which + 1);
		Intent intent = new Intent("intent_intruder_attempt");
		intent.putExtra("IntruderAttempts", which + 1);
		sendBroadcast(intent);
	}
}
