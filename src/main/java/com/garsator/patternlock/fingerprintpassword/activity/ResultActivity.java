/*
 * Shows the battery saver result screen. onCreate starts a native ad load into the bound ad view
 * and fills the result text from an intent flag and the stored time increment. The ad listener
 * makes the ad view visible on success and hides it only for two specific failure codes. The rate
 * button opens the store, shows a guide toast and stores the rated flag, and onResume hides the
 * rate container once that flag is set. onDestroy releases the ad if one was created.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.calrevel.Channel;
import com.calrevel.channel.admob.AdMobNativeOptions;
import com.calrevel.channel.cp.CpNativeOptions;
import com.calrevel.nativead.GenericNativeAd;
import com.calrevel.nativead.MatrixNativeAd;
import com.calrevel.nativead.MatrixNativeAdAbsListener;
import com.calrevel.nativead.MatrixNativeAdView;
import com.calrevel.nativead.template.TemplateStyle;
import com.garsator.patternlock.fingerprintpassword.R;
import com.garsator.patternlock.fingerprintpassword.ads.AdUtil;
import com.garsator.patternlock.fingerprintpassword.ads.NativeAdMediaViewImpl;
import com.garsator.patternlock.fingerprintpassword.base.BaseActivity;
import com.garsator.patternlock.fingerprintpassword.config.RxPreference;
import com.garsator.patternlock.fingerprintpassword.utlis.AppPreference;
import com.norretor.battery.optimize.BatteryPrefManager;

import net.valvinex.support.ui.rate.RateUtil;
import net.valvinex.support.ui.rate.guide.RateGuideToast;

import unnamed.NetworkUtils;

public class ResultActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.tv_title)
    public TextView tvTitle;

    @BindView(R.id.tv_result)
    public TextView tvResult;
    @BindView(R.id.tv_positive)
    public TextView tvPositive;
    @BindView(R.id.matrix_nativead_view)
    public MatrixNativeAdView matrixNativeadView;
    @BindView(R.id.view_container_rate)
    public ConstraintLayout viewContainerRate;

    /**
     * Stays null when initAd returns early, which is why onDestroy checks it before calling
     * destroy.
     */
    public MatrixNativeAd resultNativeAd;


    @Override
    public int onLayout() {
        return R.layout.activity_result;
    }

    public final void initAd() {
        // Skips the ad entirely when the view is unbound or the device is offline, so no request
        // is made and the view keeps its layout visibility.
        if (matrixNativeadView == null || !NetworkUtils.isOnline(this)) {
            return;
        }
        // admob
        AdMobNativeOptions adMobNativeOptions = new AdMobNativeOptions.Builder()
                .setEnabled(RxPreference.get().isLiveAdMob("nt_result_battery_saver_live"))
                .setAdUnitId(RxPreference.get()
                        .getAdMobUnitId("nt_result_battery_saver", "Y2EtYXBwLXB1Yi00ODIzMzAxNzk0MDUyOTAxLzMyMjc5OTA4ODc="))
                .setDeviceList(AdUtil.getTestDevices())
                .build();
        // cp
        CpNativeOptions cpOptions = new CpNativeOptions.Builder()
                .setEnabled(RxPreference.get().isLiveCp("nt_result_battery_saver_live"))
                .setAdUnitId(RxPreference.AdPosition.RESULT_BATTERY_SAVER.getValue())
                .build();
        // The placement and each channel read their enabled flag from the same
        // "nt_result_battery_saver_live" key. The placement name and the channel unit id share one
        // AdPosition value.
        resultNativeAd = new MatrixNativeAd.Builder(this)
                .setAdMobOptions(adMobNativeOptions)
                .setCpOptions(cpOptions)
                .setEnabled(RxPreference.get().isLivePlacement("nt_result_battery_saver_live"))
                .setAdPriority(RxPreference.get().getPriority())
                .setAdPlacementName(RxPreference.AdPosition.RESULT_BATTERY_SAVER.getValue())
                .setAdView(matrixNativeadView, new NativeAdMediaViewImpl(this))
                .setTemplateStyle(TemplateStyle.INFEED_3_NEW)
                .setListener(new MatrixNativeAdAbsListener() {
                    @Override
                    public void onAdFailedToLoad(GenericNativeAd ad, Channel channel, String placement, int errorCode) {
                        super.onAdFailedToLoad(ad, channel, placement, errorCode);
                        // hide the ad view only for these two error codes
                        if (errorCode == 20181214 || errorCode == 20181215) {
                            // The field may already be null if the view bindings were cleared
                            // before the callback arrives.
                            if (matrixNativeadView != null) {
                                matrixNativeadView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(GenericNativeAd ad) {
                        super.onAdLoaded(ad);
                        if (matrixNativeadView != null) {
                            matrixNativeadView.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .build();
        // The listener set above is what changes the view's visibility once this load succeeds or
        // fails.
        resultNativeAd.load();
    }


    @Override
    public void initToolbar() {
        super.initToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setTitle(getString(R.string.battery_saver));
                ab.setDisplayHomeAsUpEnabled(true);
            }
            // Tapping the toolbar's up arrow closes the screen, the same as the back button.
            toolbar.setNavigationOnClickListener(v -> finish());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAd();
        // A missing extra counts as not optimized.
        boolean isOptimized = getIntent().getBooleanExtra("k_is_optimized", false);
        // Integer division by 60 drops the remainder, so 150 becomes 2 and is shown as "2m". Any
        // increment under 60 becomes 0.
        long timeExtended = BatteryPrefManager.get(this).getTimeIncrement() / 60;

        // The extended time is shown only when the intent does not mark the device as already
        // optimized and the rounded value is nonzero. Otherwise the generic optimized message is
        // used, for example when the increment is 45.
        if (!isOptimized && timeExtended != 0) {
            tvResult.setText(getString(R.string.battery_save_power_extended_time) + " " + timeExtended + "m");
        } else {
            tvResult.setText(getString(R.string.battery_result_optimized));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resultNativeAd != null) {
            resultNativeAd.destroy();
        }
    }

    @OnClick(R.id.tv_positive)
    public void onViewClicked() {
        RateUtil.openMarketPlace(this);
        RateGuideToast.show(this);
        // The flag is stored as soon as the button is tapped, whether or not the user actually
        // rates.
        AppPreference.getInstance().setIsRated(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the store hides the rate container without
        // recreating the screen.
        if (AppPreference.getInstance().isRated()) {
            viewContainerRate.setVisibility(View.GONE);
        }
    }
}
