/*
 * Shows a guide screen built from activity_permission_list_guide. Tapping either its close icon or
 * its confirm text closes the screen without a transition animation.
 */
package valvinex.messagesecurity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionListGuideActivityMS extends AppCompatActivity implements  View.OnClickListener {
    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both the enter and exit animations makes the activity disappear without
        // the default closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every SDK level except O, which keeps the default
        // orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_permission_list_guide);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_got_it).setOnClickListener(this);
    }

    /**
     * Both registered views share this handler, so a tap on either one simply closes the screen.
     */
    @Override
    public void onClick(View view) {
        finish();
    }
}
