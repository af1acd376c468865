/*
 * Subclasses supply the ad config, the splash config and the consent text. onCreate fills in the
 * icon and slogan, then either starts at once or waits for Accept; consent is stored in
 * ObSplashPreference, so only the first launch asks. Without an ad config a timer opens the next
 * screen. With one, a SplashAdController gets the shared views and is asked to show its ad after
 * the same delay. Its interstitial is switched on only between onResume and onPause.
 */
package net.valvinex.support.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Splash and consent. Until the policy is accepted it shows the agreement and an Accept button;
 * then it shows the icon and slogan for the configured time while the splash ad loads, shows the
 * ad if one is ready and opens the next screen.
 */
public abstract class ObSplashActivity extends AppCompatActivity {

    /**
     * A main-thread handler for the delayed steps; onDestroy clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ObSplashPreference preference;
    private ObSplashConfig splashConfig;
    private SplashAdController adController;
    private View primaryView;
    private View consentView;

    public abstract SplashAdConfig configAd();

    public abstract ObSplashConfig configSplash();

    public abstract void inflateConsentText(TextView tv);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obs_activity_splash);
        preference = new ObSplashPreference(this);
        // Read once and reused for the icon, slogan, button, delay and next screen.
        splashConfig = configSplash();
        primaryView = findViewById(R.id.obs_splash_primary);
        consentView = findViewById(R.id.obs_splash_consent);
        ((ImageView) findViewById(R.id.obs_splash_icon)).setImageResource(splashConfig.appIcon);
        TextView slogan = findViewById(R.id.obs_splash_slogan);
        splashConfig.appSloganConfig.apply(slogan);
        if (isAcceptPolicy()) {
            startSplash();
        } else {
            consentView.setVisibility(View.VISIBLE);
            inflateConsentText(findViewById(R.id.obs_splash_consent_text));
            Button accept = findViewById(R.id.obs_splash_accept);
            splashConfig.buttonAcceptConfig.apply(accept);
            // Consent is saved before the splash starts, so a later launch skips this step even if
            // this one is left early.
            accept.setOnClickListener(v -> {
                setAcceptPolicy();
                consentView.setVisibility(View.GONE);
                startSplash();
            });
        }
    }

    private void startSplash() {
        SplashAdConfig adConfig = configAd();
        // With no ad the screen waits animationDuration milliseconds, then opens nextActivity.
        if (adConfig == null) {
            handler.postDelayed(this::openNextScreen, splashConfig.animationDuration);
            return;
        }
        // These setters are package-private, so the next screen, icon, app label and style always
        // come from the splash config.
        adConfig.setNextActivity(splashConfig.nextActivity)
                .setAppIconRes(splashConfig.appIcon)
                .setAppName(getApplicationInfo().loadLabel(getPackageManager()))
                .setStyle(splashConfig.splashStyle);
        adController = new SplashAdController(this, adConfig);
        adController.setAdViews(primaryView, findViewById(R.id.obs_splash_ad_stub));
        adController.loadAndShow();
        // The ad gets the same delay as the plain splash before it is asked to show.
        handler.postDelayed(adController::showAdIfReady, splashConfig.animationDuration);
    }

    private void openNextScreen() {
        startActivity(new Intent(this, splashConfig.nextActivity));
        // Finishing keeps Back from returning to the splash.
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so that later getIntent calls see it.
        setIntent(intent);
    }

    public boolean isAcceptPolicy() {
        return preference.isAcceptPolicy();
    }

    public void setAcceptPolicy() {
        preference.setAcceptPolicy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adController != null) {
            adController.enableInterstitial();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adController != null) {
            adController.disableInterstitial();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed step, so neither the next screen nor the ad opens after destruction.
        handler.removeCallbacksAndMessages(null);
        if (adController != null) {
            adController.destroyAds();
        }
        super.onDestroy();
    }
}
