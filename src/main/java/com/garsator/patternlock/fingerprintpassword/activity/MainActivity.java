/*
 * Home screen of the app locker. onCreate starts an update check, shows the permission dialog,
 * prepares the rate dialog and both ads, starts the message service when Play services is
 * available, and records analytics. It may then jump to a feature screen that a preference flag
 * asks for. onResume refreshes the theme badge, the ad and the unread icon, closes the permission
 * dialog once permission is granted, and continues to the app list after the interstitial has been
 * shown. Back presses show the rate prompt once, then need two presses within two seconds to
 * leave. EventBus is registered from onStart to onStop and delivers unread-status updates.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.aslytics.Aslytic;
import app.aslytics.event.AslyticEvent;

import valvinex.applocker.AppListActivityAppLock;
import valvinex.applocker.AppLockManager;
import valvinex.applocker.SettingActivityAppLock;
import valvinex.applocker.popups.PermitDialog;
import valvinex.message.MessageCenterActivity;
import valvinex.message.MessageCenterService;
import valvinex.messagesecurity.features.MessageUtils;
import valvinex.messagesecurity.features.ui.MessageRecommendAppsActivity;
import valvinex.messagesecurity.notificationhide.notificationhide.NmNotificationHideActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.calrevel.Channel;
import com.calrevel.channel.admob.AdMobInterstitialOptions;
import com.calrevel.channel.admob.AdMobNativeOptions;
import com.calrevel.channel.cp.CpInterstitialOptions;
import com.calrevel.channel.cp.CpNativeOptions;
import com.calrevel.interstitial.MatrixInterstitialAd;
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
import com.garsator.patternlock.fingerprintpassword.event.ChangeStatusMessage;
import com.garsator.patternlock.fingerprintpassword.utlis.AppPreference;
import com.norretor.battery.optimize.BatteryOptionBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import net.valvinex.common.internal.simplejob.FixedDelayJob;
import net.valvinex.common.internal.simplejob.JobScheduler;
import net.valvinex.common.latestrelease.LatestRelease;
import net.valvinex.common.latestrelease.LatestReleaseCallback;
import net.valvinex.common.latestrelease.LatestReleaseInfo;
import net.valvinex.common.latestrelease.SimpleDialog;
import net.valvinex.support.ui.rate.RateDialog;
import net.valvinex.support.ui.rate.RateViewListener;

import unnamed.AdGate;
import unnamed.MessageCenter;

public class MainActivity extends BaseActivity {

    /**
     * Built in initNativeAdHome, reloaded in onResume and destroyed in onDestroy; it stays null
     * when ads are not allowed.
     */
    public MatrixNativeAd homeNativeAd;

    /**
     * Time of the last back press. It starts at 0, so the first press always falls outside the
     * two-second window.
     */
    public long prevBackTime;
    /**
     * Counts presses that came within two seconds of the previous one; any value above 0 lets the
     * activity close.
     */
    public int quickBackCount;

    /**
     * Limits the rate prompt to one showing for each activity instance.
     */
    public boolean rateShown = false;
    public RateDialog rateDialog;
    /**
     * Shown from the app-list button; onResume sends the user on to the app list after it has been
     * shown.
     */
    public MatrixInterstitialAd interstitialAppLock;

    @BindView(R.id.nt_ad_home)
    public MatrixNativeAdView ntAdHome;

    @BindView(R.id.iv_new)
    public ImageView ivNew;
    @BindView(R.id.iv_message)
    public ImageView ivMessage;

    @BindView(R.id.ll_action_bs)
    public LinearLayout llActionBs;
    @BindView(R.id.rl_action_intruder)
    public RelativeLayout rlActionIntruder;
    @BindView(R.id.ll_apps)
    public LinearLayout llApps;
    @BindView(R.id.ll_notifi_clean)
    public LinearLayout llNotifiClean;
    @BindView(R.id.ll_theme)
    public RelativeLayout llTheme;
    @BindView(R.id.ll_action_msg)
    public RelativeLayout llActionMsg;
    @BindView(R.id.iv_setting)
    public ImageView ivSetting;

    /**
     * Created in onCreate and set to null in onResume once permission is granted, so later resumes
     * and onDestroy skip it.
     */
    public PermitDialog permitDialog;

    @Override
    public int onLayout() {
        return R.layout.activity_main;
    }

    /**
     * Builds AdMob and Cp options from remote preference flags keyed by the it_applock names and
     * combines them under one placement with the remote priority. The Cp unit id is the placement
     * name itself.
     */
    public final void initInterstitialAd() {
        AdMobInterstitialOptions gadOptions = new AdMobInterstitialOptions.Builder()
                .setEnabled(RxPreference.get().isLiveAdMob("it_applock_live"))
                .setAdUnitId(RxPreference.get().getAdMobUnitId("it_applock", "Y2EtYXBwLXB1Yi00ODIzMzAxNzk0MDUyOTAxLzgxNDg4MDk5OTc="))
                .setDeviceList(AdUtil.getTestDevices())
                .build();

        CpInterstitialOptions cpOptions = new CpInterstitialOptions.Builder()
                .setEnabled(RxPreference.get().isLiveCp("it_applock_live"))
                .setAdUnitId(RxPreference.AdPosition.APPLOCK.getValue())
                .build();

        interstitialAppLock = new MatrixInterstitialAd.Builder(this)
                .setEnabled(RxPreference.get().isLivePlacement("it_applock_live"))
                .setAdMobOptions(gadOptions)
                .setCpOptions(cpOptions)
                .setAdPriority(RxPreference.get().getPriority())
                .setAdPlacementName(RxPreference.AdPosition.APPLOCK.getValue())
                .build();
        // Loading starts at creation so the ad can be ready by the time the apps button is tapped.
        interstitialAppLock.load();
    }

    public final void initNativeAdHome() {
        // When ads may not be shown, the slot is hidden and homeNativeAd stays null, so the null
        // checks in onResume and onDestroy skip it.
        if (!AdGate.canShowAds(this)) {
            if (ntAdHome != null) {
                ntAdHome.setVisibility(View.GONE);
            }
            return;
        }

        AdMobNativeOptions googleOptions = new AdMobNativeOptions.Builder()
                .setEnabled(RxPreference.get().isLiveAdMob("nt_home_live"))
                .setAdUnitId(RxPreference.get().getAdMobUnitId("nt_home", "Y2EtYXBwLXB1Yi00ODIzMzAxNzk0MDUyOTAxLzM5NDUyNTQzNzI="))
                .setDeviceList(AdUtil.getTestDevices())
                .build();

        CpNativeOptions cpOptions = new CpNativeOptions.Builder()
                .setEnabled(RxPreference.get().isLiveCp("nt_home_live"))
                .setAdUnitId(RxPreference.AdPosition.NT_HOME.getValue())
                .build();
        // The ad is tied to the ntAdHome view here; nothing is loaded explicitly in this method,
        // and onResume calls reload afterwards.
        MatrixNativeAd.Builder builder = new MatrixNativeAd.Builder(this);
        builder.setAdMobOptions(googleOptions)
                .setCpOptions(cpOptions)
                .setEnabled(RxPreference.get().isLivePlacement("nt_home_live"))
                .setAdPriority(RxPreference.get().getPriority())
                .setAdPlacementName(RxPreference.AdPosition.NT_HOME.getValue())
                .setAdView(ntAdHome, new NativeAdMediaViewImpl(this))
                .setTemplateStyle(TemplateStyle.INFEED_3_NEW)
                .setListener(new MatrixNativeAdAbsListener() {
                    @Override
                    public void onAdLoaded(GenericNativeAd ad) {
                        super.onAdLoaded(ad);
                        // The slot is made visible only after an ad has loaded.
                        if (ntAdHome != null) {
                            ntAdHome.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(GenericNativeAd ad, Channel channel, String message, int code) {
                        super.onAdFailedToLoad(ad, channel, message, code);
                        // hide the ad slot only for these two failure codes
                        if (code == 20181214 || code == 20181215) {
                            // Any other failure code leaves the slot's visibility as it was.
                            if (ntAdHome != null) {
                                ntAdHome.setVisibility(View.GONE);
                            }
                        }
                    }
                });

        homeNativeAd = builder.build();
    }

    public final void initRateDialog() {
        try {
            // If anything in this block throws, the exception is only printed; if the constructor
            // itself fails, rateDialog stays null and onBackPressed never shows a prompt.
            rateDialog = new RateDialog(this, 4);
            rateDialog.setCancelable(true);
            rateDialog.getRateView().setIcon(R.drawable.rate_view_banner);
            rateDialog.getRateView().setEnableLowRateFeedback(false);
            rateDialog.getRateView().setPositiveTextColor(R.color.white);
            rateDialog.getRateView().setHideNegativeButton(true);
            rateDialog.getRateView().setTurnOffRatingBar(true);
            rateDialog.setRateViewListener(new RateViewListener() {
                @Override
                public void onPositiveClick() {
                    super.onPositiveClick();
                    // Once the app is marked rated, later back presses in any session skip the
                    // prompt.
                    AppPreference.getInstance().setIsRated(true);
                    if (rateDialog != null) {
                        rateDialog.dismiss();
                    }
                }

                @Override
                public void onNegativeClick() {
                    super.onNegativeClick();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tracker records its event only while the matching Aslytic flag says it has not yet been
     * recorded.
     */
    public final void logInfo() {
        trackReferrerInfo();
        trackInstallation();
        trackUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1999 is the request code used to start the message center service
        if (requestCode == 1999) {
            // startRegistrationService calls this method directly with 1999 and RESULT_OK, so the
            // service starts on the same call stack.
            if (resultCode == Activity.RESULT_OK) {
                startService(new Intent(this, MessageCenterService.class));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press of an unrated session opens the rate prompt and does nothing else;
        // rateShown makes sure this happens only once.
        if (rateDialog != null && !AppPreference.getInstance().isRated() && !rateShown) {
            rateDialog.show();
            rateShown = true;
            return;
        }
        // Example: prevBackTime is 0 and a press comes at 10000 ms, giving a delta of 10000, so
        // the count resets to 0 and the hint toast appears. A press at 11500 ms gives a delta of
        // 1500, so the count becomes 1 and the activity closes.
        final long currentTime = System.currentTimeMillis();
        final long deltaTime = currentTime - prevBackTime;
        if (deltaTime < 2000L) {
            quickBackCount++;
        } else {
            quickBackCount = 0;
        }
        // Updated on every press, including the one that only shows the toast, so the two-second
        // window is measured from the latest press.
        prevBackTime = currentTime;
        if (quickBackCount == 0) {
            Toast.makeText(this, R.string.hint_long_back_close, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the unread icon whatever the message contains, and posts the change to the UI thread
     * because the event may arrive on another thread.
     */
    @Subscribe
    public void onChangeStatusMessage(ChangeStatusMessage message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ivMessage != null) {
                        ivMessage.setImageResource(R.drawable.ic_message_center_unread);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The update check is scheduled before any dialog or ad is set up.
        requestUpdate();
        // The permission dialog is shown here and dismissed in onResume once the permission has
        // been granted, or in onDestroy.
        permitDialog = AppLockManager.instance(this).initPermitDialog(this);
        // initPermitDialog can return null, so the dialog is shown only when one was made.
        if (permitDialog != null) {
            permitDialog.show();
        }
        initRateDialog();

        initInterstitialAd();

        initNativeAdHome();

        startRegistrationService();

        logInfo();

        // Only one redirect runs per creation, and the message-security flag wins when both are
        // set. Each flag is cleared after it is used, so the redirect happens once.
        if (AppPreference.getInstance().isMessageSecurityNoti()) {
            startActivity(new Intent(this, MessageRecommendAppsActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            AppPreference.getInstance().setMessageSecurityNoti(false);
        } else if (AppPreference.getInstance().isNotifyCleanerNoti()) {
            Intent intent = new Intent(this, NmNotificationHideActivity.class);
            // The clear-notification flag is passed to the next screen and then reset with the
            // cleaner flag.
            intent.putExtra(MessageUtils.K_CLEAR_NOTIFI, AppPreference.getInstance().isClearNotifi());
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            AppPreference.getInstance().setNotifyCleanerNoti(false);
            AppPreference.getInstance().setClearNotifi(false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (permitDialog != null) {
            // Clears the dialog's pending messages and closes it when the activity is destroyed.
            permitDialog.removeMessages();
            permitDialog.dismiss();
        }

        // Both ads are released here; either may be null if it was never built.
        if (homeNativeAd != null) {
            homeNativeAd.destroy();
        }

        if (interstitialAppLock != null) {
            interstitialAppLock.destroy();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The prompt is closed when the screen is left, and because rateShown stays true it does
        // not come back on the next back press.
        if (rateDialog != null && rateDialog.isShowing())
            rateDialog.dismiss();

    }

    public final void onRefreshMessage() {
        // Any unread count above zero switches to the unread icon; zero brings back the normal
        // icon.
        boolean isUnread = MessageCenter.getInstance(this).getUnreadCount(false) > 0;
        if (ivMessage == null)
            return;
        if (isUnread) {
            ivMessage.setImageResource(R.drawable.ic_message_center_unread);
        } else
            ivMessage.setImageResource(R.drawable.ic_message_center_2);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The new badge stays visible until the theme entry is opened, which sets the
        // first-update-theme preference.
        if (AppPreference.getInstance().isFirstUpdateTheme()) {
            if (ivNew != null) {
                ivNew.setVisibility(View.GONE);
            }
        } else {
            if (ivNew != null) {
                ivNew.setVisibility(View.VISIBLE);
            }
        }

        if (homeNativeAd != null) {
            // The native ad is refreshed every time the screen comes back.
            homeNativeAd.reload();
        }

        onRefreshMessage();

        // The permission is checked on each resume, so the dialog closes as soon as the user
        // returns having granted it.
        if (permitDialog != null && permitDialog.checkSelfPermission()) {
            permitDialog.dismiss();
            permitDialog = null;
        }

        // the interstitial was shown from the app list button: continue to the app list
        if (interstitialAppLock != null && interstitialAppLock.isAdShowed()) {
            // The next interstitial is prepared before moving on to the app list.
            interstitialAppLock.reload();
            startActivity(new Intent(this, AppListActivityAppLock.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice; onStop always unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.iv_message, R.id.iv_setting, R.id.ll_action_bs, R.id.ll_action_msg, R.id.ll_apps, R.id.rl_action_intruder, R.id.ll_notifi_clean, R.id.ll_theme})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_message:
                FirebaseAnalytics.getInstance(this).logEvent("CLICK_MAIN_MESSAGE_CENTER_ICON", null);
                startActivity(MessageCenterActivity.class);
                break;
            case R.id.iv_setting:
                // Request code 10001 is not handled in onActivityResult, so its result goes to the
                // base class.
                startActivityForResult(new Intent(this, SettingActivityAppLock.class), 10001);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.ll_action_bs:
                openBatteryBoostAction();
                break;

            case R.id.ll_action_msg:
                startActivity(new Intent(this, MessageRecommendAppsActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.ll_apps:
                // A loaded interstitial is shown instead of opening the list straight away; the
                // list opens in onResume after the ad has been shown, and otherwise it opens
                // directly.
                if (interstitialAppLock != null && interstitialAppLock.isAdLoaded()) {
                    interstitialAppLock.show();
                } else {
                    startActivity(new Intent(this, AppListActivityAppLock.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;

            case R.id.rl_action_intruder:
                AppLockManager.instance(this).startIntruderActivity();
                break;
            case R.id.ll_notifi_clean:
                startActivity(new Intent(this, NmNotificationHideActivity.class));
                break;
            case R.id.ll_theme:
                AppLockManager.instance(this).startThemesActivity();
                // Marks the theme entry as seen, so the new badge is hidden on the next resume.
                AppPreference.getInstance().setFirstUpdateTheme();
                break;

            default:
                break;
        }
    }

    /**
     * The listener opens the result screen with the optimization outcome, then finishes the
     * context passed back by the battery flow. If starting that flow throws, the result screen
     * opens as if the battery were already optimized.
     */
    public final void openBatteryBoostAction() {
        try {
            BatteryOptionBuilder.get().setListener((context, isOptimized) -> {
                openResultBattery(isOptimized);
                context.finish();
            }).start(this);
        } catch (Exception e) {
            openResultBattery(true);
        }
    }

    public final void openResultBattery(boolean isOptimized) {
        Intent intent = new Intent(this, ResultActivity.class);
        // The outcome is passed under the key k_is_optimized.
        intent.putExtra("k_is_optimized", isOptimized);
        startActivity(intent);
    }

    public final void requestUpdate() {
        // The job is named main_activity_update_dlg. task() starts an asynchronous release fetch
        // and calls scheduleNext right after registering the callback, without waiting for the
        // fetch to finish; a fetch failure does nothing.
        JobScheduler.newJob(new FixedDelayJob(this, "main_activity_update_dlg", 1) {
            @Override
            public void task() {
                LatestRelease.what().callback(MainActivity.this, new LatestReleaseCallback() {
                    @Override
                    public void onFetching() {

                    }

                    @Override
                    public void onFetchSuccess(LatestReleaseInfo info) {
                        // The dialog is shown only if the activity is not finishing and the
                        // fetched release counts as an update for this install.
                        if (!isFinishing()) {
                            if (LatestRelease.isUpdateAvailable(MainActivity.this, info)) {
                                LatestRelease.what().view(new SimpleDialog(MainActivity.this, new SimpleDialog.Theme()));
                            }
                        }
                    }

                    @Override
                    public void onFetchFailure(Throwable throwable) {

                    }
                });

                scheduleNext();
            }

            @Override
            public void skip() {

            }
        }).schedule();
    }

    public final void startRegistrationService() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // The service is started only when Play services reports SUCCESS; any other status skips
        // it without a message.
        if (resultCode == ConnectionResult.SUCCESS) {
            onActivityResult(1999, Activity.RESULT_OK, null);
        }
    }

    public final void trackInstallation() {
        if (!Aslytic.instance().isRegisteredOnServer()) {
            // The installation event is recorded with a five-second delay, unlike the other two
            // trackers.
            AslyticEvent.with(this).action(1)
                    .delay(5L, TimeUnit.SECONDS)
                    .record();
        }
    }

    public final void trackReferrerInfo() {
        if (!Aslytic.instance().isInstallReferrerRecorded()) {
            AslyticEvent.with(this).action(0).record();
        }
    }

    public final void trackUserInfo() {
        if (!Aslytic.instance().isUserInfoRecorded()) {
            AslyticEvent.with(this).action(2).record();
        }
    }

}
