/*
 * Setup screen for intruder selfies that either forwards straight to the intruder list or turns
 * detection on. onCreate chooses by checking both the camera permission and the saved detection
 * flag. setup asks for the permission, and the answer returns in onRequestPermissionsResult under
 * request code 100. Every path that succeeds ends in enableIntruderDetection, which stores the
 * flag, broadcasts it, opens the list and closes this screen.
 */
package valvinex.applocker.features.intruder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import valvinex.applocker.R;
import valvinex.applocker.pref.Prefs;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import unnamed.BaseLockActivity;

public class IntruderSetupActivityAppLock extends BaseLockActivity {
    @Override
    public void initViews() {
        super.initViews();
        getSupportActionBar().setTitle(R.string.intruder_selfie);

        // Glide loads the setup illustration with default options into the layout's image view, so
        // this only works after setContentView has run.
        Glide.with(this).load(R.drawable.intruder_setup).apply(new RequestOptions()).into((ImageView) findViewById(R.id.imageView));
    }

    /**
     * The flag is saved first, then broadcast with the IntruderEnabled extra set to true. finish
     * keeps Back from returning to the setup screen.
     */
    public final void enableIntruderDetection() {
        Prefs.enabledDetectingIntruder(this, true);
        Intent intent = new Intent("intent_intruder_enable");
        intent.putExtra("IntruderEnabled", true);
        sendBroadcast(intent);
        startActivity(new Intent(this, IntruderListActivityAppLock.class));
        overridePendingTransition(-1, -1);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        prepareWindow();
        // Already set up: go straight to the intruder list
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && Prefs.isEnabledDetectingIntruder(this)) {
            startActivity(new Intent(this, IntruderListActivityAppLock.class));
            overridePendingTransition(-1, -1);
            finish();
            return;
        }
        setContentView(R.layout.activity_intruder_setup);
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("AppLockBaseActivity", "onActivityResult requestCode:" + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 matches the request made in setup. An empty grantResults, as when the request
        // is interrupted, or a denial leaves detection off and this screen open.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableIntruderDetection();
        }
    }

    /**
     * Without the camera permission this asks for it and waits for the callback. With the
     * permission but detection off, it enables detection at once. With both already in place it
     * does nothing.
     */
    public void setup(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        } else if (!Prefs.isEnabledDetectingIntruder(this)) {
            enableIntruderDetection();
        }
    }
}
