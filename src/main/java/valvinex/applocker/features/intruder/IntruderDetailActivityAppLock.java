/*
 * Shows one intruder photo full screen in a zoomable PhotoView, with the app's icon and name and
 * the capture time. All of these come from the "packageName", "time" and "path" extras that the
 * intruder list sets when a row is tapped.
 */
package valvinex.applocker.features.intruder;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import valvinex.applocker.R;

import com.bumptech.glide.Glide;

import uk.co.senab.photoview.PhotoView;

import java.io.File;

import unnamed.BaseLockActivity;

/**
 * Full screen photo of intruder.
 * 
 */
public class IntruderDetailActivityAppLock extends BaseLockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(R.layout.activity_intruder_detail);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        Intent intent = getIntent();
        if (intent != null) {
            String packageName = intent.getStringExtra("packageName");
            String time = intent.getStringExtra("time");
            String path = intent.getStringExtra("path");

            PhotoView imageView = findViewById(R.id.imageViewTouch);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A null "path" extra makes new File throw, so the extra is required.
            Glide.with(this).load(Uri.fromFile(new File(path))).into(imageView);
            ImageView appIconView = findViewById(R.id.iv_app_icon);
            TextView appNameView = findViewById(R.id.tv_app_name);
            TextView timeView = findViewById(R.id.tv_time);
            // An uninstalled package throws; the exception is printed and the icon and name stay
            // unset.
            try {
                PackageManager packageManager = this.getPackageManager();
                appIconView.setImageDrawable(packageManager.getApplicationIcon(packageName));
                appNameView.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "time" must be epoch milliseconds as text; a missing or non-numeric value makes
            // Long.parseLong throw.
            timeView.setText(DateFormat.format("MM-dd hh:mm:ss", Long.parseLong(time)));
        }
    }

    public void back(View view) {
        // Closes with the same transition arguments the other intruder screens use.
        finish();
        overridePendingTransition(-1, -1);
    }
}
