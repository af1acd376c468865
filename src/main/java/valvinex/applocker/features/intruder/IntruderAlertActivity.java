/*
 * Shows the newest intruder record: the captured photo, the icon and name of the app that was
 * being opened, and the capture time, all read from the first row of a provider query. With no
 * rows it closes itself at once. The more-info link leads either to IntruderSetupActivityAppLock
 * or to the password screen, depending on the "FromMain" extra, and then finishes.
 */
package valvinex.applocker.features.intruder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import valvinex.applocker.R;
import valvinex.applocker.SetupPasswordActivityAppLock;

import java.io.File;

import unnamed.IntruderContract;

public class IntruderAlertActivity extends AppCompatActivity implements View.OnClickListener {

	public ImageView appIconView;
	public TextView titleView;
	public ImageView intruderImageView;
	public TextView timeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_intruder_alert);
		bindViews();
		loadLatestIntruder();
	}

	public void bindViews() {
		appIconView = findViewById(R.id.iv_app_icon);
		titleView = findViewById(R.id.tv_app_name);
		intruderImageView = findViewById(R.id.iv_intruder);
		timeView = findViewById(R.id.tv_time);
		findViewById(R.id.tv_more_info).setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
	}

	@SuppressLint("StringFormatInvalid")
	public final void loadLatestIntruder() {
		// Sorting by _id descending puts the row with the highest id first, so only that row is
		// read.
		Cursor c = getContentResolver().query(IntruderContract.getContentUri(this),
				new String[]{IntruderContract.Entry._ID, IntruderContract.Entry.COLUMN_PACKAGE_NAME, IntruderContract.Entry.COLUMN_PATH, IntruderContract.Entry.COLUMN_TIME}, null, null,
				"_id DESC");

		// moveToFirst is false on an empty result, and the cursor is closed before finishing.
		if (!c.moveToFirst()) {
			c.close();
			finish();
			overridePendingTransition(-1, -1);
			return;
		}

		String packageName = c.getString(c.getColumnIndex(IntruderContract.Entry.COLUMN_PACKAGE_NAME));
		String path = c.getString(c.getColumnIndex(IntruderContract.Entry.COLUMN_PATH));
		String time = c.getString(c.getColumnIndex(IntruderContract.Entry.COLUMN_TIME));

		Glide.with(this).load(new File(path)).into(intruderImageView);

		// A package that is no longer installed throws here. The exception is only printed, and
		// the icon and title keep their layout values.
		try {
			PackageManager packageManager = this.getPackageManager();
			appIconView.setImageDrawable(packageManager.getApplicationIcon(packageName));

			String appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
			titleView.setText(String.format(getResources().getString(R.string.intruder_alert_title), appName));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The time column holds epoch milliseconds as text. "hh" is the 12-hour field with no
		// AM/PM marker, so 02:05 and 14:05 print alike.
		timeView.setText(DateFormat.format("MM-dd hh:mm:ss", Long.parseLong(time)));
		c.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				finish();
				overridePendingTransition(-1, -1);
				break;
			case R.id.tv_more_info:
				Intent intent;
				// A missing intent or a missing extra counts as false.
				if (getIntent() != null && getIntent().getBooleanExtra("FromMain", false)) {
					intent = new Intent(this, IntruderSetupActivityAppLock.class);
				} else {
					intent = new Intent(this, SetupPasswordActivityAppLock.class);
					intent.putExtra("OpenIntruder", true);
				}
				startActivity(intent);
				finish();
				overridePendingTransition(-1, -1);
				break;
		}
	}
}
