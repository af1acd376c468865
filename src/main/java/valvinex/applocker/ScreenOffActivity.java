/*
 * Shows a full-screen page that closes when the user taps anywhere on its root view. From API 21
 * the status and navigation bars are made transparent, and the orientation is locked to portrait
 * except on API 26.
 */
package valvinex.applocker;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

public class ScreenOffActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // If inflating the layout or finding the root view throws any exception, the page finishes
        // straight away rather than staying open with no way to tap it closed.
        try {
            setContentView(R.layout.activity_screen_off);
            findViewById(R.id.fl_root).setOnClickListener(this);
        } catch (Exception e) {
            finish();
        }
    }

}
