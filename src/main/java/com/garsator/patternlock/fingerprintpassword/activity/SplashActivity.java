/*
 * Supplies configuration to the library splash activity. configSplash sets the icon, text styles,
 * animation duration and the next screen. configAd supplies the ad type, an image loader and a
 * native ad builder. inflateConsentText fills in the agreement text. Both onCreate and onNewIntent
 * copy three boolean notification extras into AppPreference, so each run overwrites the stored
 * flags. The policy methods only delegate to the superclass.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import valvinex.applocker.SetupPasswordActivityAppLock;
import valvinex.messagesecurity.features.MessageUtils;

import com.calrevel.channel.admob.AdMobNativeOptions;
import com.calrevel.channel.cp.CpNativeOptions;
import com.calrevel.nativead.MatrixNativeAd;
import com.calrevel.nativead.template.TemplateStyle;
import com.garsator.patternlock.fingerprintpassword.R;
import com.garsator.patternlock.fingerprintpassword.ads.AdUtil;
import com.garsator.patternlock.fingerprintpassword.ads.NativeAdMediaViewImpl;
import com.garsator.patternlock.fingerprintpassword.config.RxPreference;
import com.garsator.patternlock.fingerprintpassword.utlis.AppPreference;

import net.valvinex.common.internal.consent.ConsentSdk;
import net.valvinex.support.ui.ObSplashActivity;
import net.valvinex.support.ui.ObSplashConfig;
import net.valvinex.support.ui.SplashAdConfig;
import net.valvinex.support.ui.TextConfig;

import unnamed.NetworkUtils;

public class SplashActivity extends ObSplashActivity {

    @Override
    public SplashAdConfig configAd() {
        // Any exception while reading preferences or building the configuration is printed and
        // turned into a null result instead of being thrown.
        try {
            return new SplashAdConfig()
                    .setAdType(RxPreference.get().getSplashTypeShow())
                    .setImageLoader(new NativeAdMediaViewImpl(this)) //the way to load image ad
                    .setNativeAdOption(configNativeAd());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an unbuilt builder that configAd hands to SplashAdConfig. When offline it returns
     * null, and that null is passed through as the native ad option.
     */
    public final MatrixNativeAd.Builder configNativeAd() {
        if (!NetworkUtils.isOnline(this)) {
            return null;
        }

        RxPreference pref = RxPreference.get();
        // The placement and both channels check the same "nt_splash_live" key. The channel unit id
        // and the placement name both use the SPLASH position value.
        return new MatrixNativeAd.Builder(this)
                .setEnabled(pref.isLivePlacement("nt_splash_live"))
                .setAdMobOptions(new AdMobNativeOptions.Builder()
                        .setEnabled(pref.isLiveAdMob("nt_splash_live"))
                        .setAdUnitId(pref.getAdMobUnitId("nt_splash", "Y2EtYXBwLXB1Yi00ODIzMzAxNzk0MDUyOTAxLzkxOTc1ODEwNTA="))
                        .setDeviceList(AdUtil.getTestDevices())
                        .build())
                .setCpOptions(new CpNativeOptions.Builder()
                        .setEnabled(pref.isLiveCp("nt_splash_live"))
                        .setAdUnitId(RxPreference.AdPosition.SPLASH.getValue())
                        .build())
                .setAdPriority(pref.getPriority())
                .setTemplateStyle(TemplateStyle.INFEED_3_NEW)
                .setAdPlacementName(RxPreference.AdPosition.SPLASH.getValue());
    }

    @Override
    public ObSplashConfig configSplash() {
        TextConfig sloganConfig = new TextConfig();
        // The size is given as a dimension resource id, not a pixel value.
        sloganConfig.setTextSize(R.dimen.sp20);
        TextConfig acceptConfig = new TextConfig();
        acceptConfig.setAllCaps(true);
        return new ObSplashConfig()
                .setAppIcon(R.mipmap.ic_launcher)
                .setSplashStyle(0)
                .setAnimationDuration(RxPreference.get().getAnimationSplash())
                .setAppSloganConfig(sloganConfig)
                .setButtonAcceptConfig(acceptConfig)
                .setNextActivity(SetupPasswordActivityAppLock.class);
    }

    @Override
    public void inflateConsentText(TextView tv) {
        try {
            // Failures from the consent SDK are printed only, so the text view may stay unfilled.
            ConsentSdk.instance().inflateAgreementString(this, tv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void initDataNotify() {
        // Each missing extra defaults to false, so a launch without these extras clears any flags
        // stored earlier.
        if (getIntent() != null) {
            AppPreference.getInstance().setMessageSecurityNoti(getIntent().getBooleanExtra(MessageUtils.K_MESSAGE_SECURITY_NOTI, false));
            AppPreference.getInstance().setNotifyCleanerNoti(getIntent().getBooleanExtra(MessageUtils.K_NOTIFY_CLEANER_NOTI, false));
            AppPreference.getInstance().setClearNotifi(getIntent().getBooleanExtra(MessageUtils.K_CLEAR_NOTIFI, false));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataNotify();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats the same copy from getIntent() whenever the activity is delivered a new intent.
        initDataNotify();
    }

    @Override
    public boolean isAcceptPolicy() {
        return super.isAcceptPolicy();
    }

    @Override
    public void setAcceptPolicy() {
        super.setAcceptPolicy();
    }
}
