package valvinex.applocker.features.intruder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import valvinex.applocker.R;
import valvinex.applocker.pref.Prefs;

import unnamed.BaseLockActivity;
import unnamed.ImageLoader;
import unnamed.ImageOptions;
import unnamed.PermissionCompat;
import unnamed.PermissionRequester;

public class IntruderSetupActivityAppLock extends BaseLockActivity {
    @Override
    public void initViews() {
        super.initViews();
        getSupportActionBar().setTitle(R.string.intruder_selfie);

        ImageLoader.with(this).load(Integer.valueOf(R.drawable.intruder_setup)).apply(ImageOptions.defaultOptions()).into((ImageView) findViewById(R.id.imageView));
    }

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
        if (PermissionCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0 && Prefs.isEnabledDetectingIntruder(this)) {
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
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == 0) {
            enableIntruderDetection();
        }
    }

    public void setup(View view) {
        if (PermissionCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
            PermissionRequester.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 100);
        } else if (!Prefs.isEnabledDetectingIntruder(this)) {
            enableIntruderDetection();
        }
    }
}
