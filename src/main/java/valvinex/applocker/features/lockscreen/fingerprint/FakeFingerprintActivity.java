/*
 * Same screen and flow as the lock-screen variant. launch stores the listener statically and
 * starts the activity, onResume and onPause start and stop the shared FingerprintSupportChecker,
 * and a tap or dismiss closes it. Unlike that variant, starting and dismissing catch and print any
 * exception, and each resume is logged with the instance's hash code.
 */
package valvinex.applocker.features.lockscreen.fingerprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import valvinex.applocker.R;

import unnamed.FingerprintSupportChecker;

public class FakeFingerprintActivity extends AppCompatActivity  implements View.OnClickListener{

    public static FingerprintSupportChecker.FingerprintListener callback;
    public static FakeFingerprintActivity instance;


    @SuppressLint("WrongConstant")
    public static void launch(Context context, FingerprintSupportChecker.FingerprintListener listener) {
        // The listener is stored before startActivity so it is in place by onResume, and it stays
        // set even if the start throws.
        callback = listener;
        try {
            Intent intent = new Intent(context, FakeFingerprintActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // With instance cleared here, dismiss does nothing once the screen has begun finishing.
        instance = null;
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_fake_fingerprint);
        findViewById(R.id.rl_root).setOnClickListener(this);
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared listener, so a later launch must pass one again.
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        FingerprintSupportChecker.getInstance(this).stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hash code tells instances apart when launch runs more than once.
        Log.i("FakeFingerprintActivity", "onResume:" + hashCode());
        if (callback != null) {
            FingerprintSupportChecker.getInstance(this).startListening(callback);
        }
    }

    public static void dismiss() {
        // Any error from finishing is printed and swallowed, so callers never see it.
        try {
            if (instance != null) {
                instance.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
