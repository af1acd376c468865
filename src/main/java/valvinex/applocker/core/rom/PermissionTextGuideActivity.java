/*
 * Shows a text guide whose string resource id comes in the "GuideText" extra, and closes when the
 * got-it button is tapped.
 */
package valvinex.applocker.core.rom;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import valvinex.applocker.R;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionTextGuideActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_permission_text_guide);

        findViewById(R.id.tv_got_it).setOnClickListener(this);

        TextView guideView = findViewById(R.id.tv_guide);

        Intent intent = getIntent();
        if (intent != null) {
            int textResId = intent.getIntExtra("GuideText", -1);
            // The default of -1, or any non-positive id, leaves the layout's own text in place.
            if (textResId > 0) {
                guideView.setText(textResId);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
