/*
 * Shows a static guide listing the permissions to grant. The close icon and the "got it" button
 * both finish the page, and the orientation is locked to portrait except on API 26.
 */
package valvinex.applocker;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Guide page that lists the permissions to grant.
 */
public class PermissionListGuideActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit animation with the ids given here, each time finish runs.
		overridePendingTransition(-1, -1);
	}

	@Override
	public void onClick(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_permission_list_guide);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.tv_got_it).setOnClickListener(this);
	}
}
