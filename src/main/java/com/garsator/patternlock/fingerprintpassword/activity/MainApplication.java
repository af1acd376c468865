/*
 * Sets up the process at startup and supplies the callbacks that other modules use to show ads and
 * images. onCreate logs the app's signature hash codes, then initializes components in a fixed
 * order: HTTP clients and the Picasso singleton, logging, AppPreference, Firebase and the
 * analytics SDKs, release checking, consent, the ad SDK with RxPreference, and the platform
 * services with the message center. After that it registers AppLockManager and NmNotifyManager. On
 * the first launch only, it copies settings from two MMKV stores into Prefs and
 * PrefsMesageSecurity. The two native-ad methods share one flow: check the container and the
 * network, build AdMob and Cp channel options from RxPreference, swap a fresh ad view into the
 * container, load the ad, and hide the container on two specific failure codes.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.aslytics.Aslytic;
import app.aslytics.event.AslyticEvent;

import valvinex.applocker.AdLoader;
import valvinex.applocker.AppLockManager;
import valvinex.applocker.LockWindowActivity;
import valvinex.applocker.pref.Prefs;
import valvinex.messagesecurity.notificationhide.NmNotifyManager;
import valvinex.messagesecurity.pref.PrefsMesageSecurity;

import com.calrevel.CalreVel;
import com.calrevel.Channel;
import com.calrevel.channel.admob.AdMobNativeOptions;
import com.calrevel.channel.cp.CpNativeOptions;
import com.calrevel.nativead.GenericNativeAd;
import com.calrevel.nativead.MatrixNativeAd;
import com.calrevel.nativead.MatrixNativeAdAbsListener;
import com.calrevel.nativead.MatrixNativeAdView;
import com.calrevel.nativead.template.TemplateStyle;
import com.calrevel.options.CalreVelOptions;
import com.garsator.patternlock.fingerprintpassword.R;
import com.garsator.patternlock.fingerprintpassword.ads.AdUtil;
import com.garsator.patternlock.fingerprintpassword.ads.NativeAdMediaViewImpl;
import com.garsator.patternlock.fingerprintpassword.config.RxPreference;
import com.garsator.patternlock.fingerprintpassword.event.ChangeStatusMessage;
import com.garsator.patternlock.fingerprintpassword.utlis.AppPreference;
import com.norretor.battery.optimize.BatteryService;
import com.norretor.commons.AppPlatformManager;
import com.asconfig.app.AsConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tencent.mmkv.MMKV;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import androidx.multidex.MultiDex;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.valvinex.common.internal.consent.ConsentAboutConfiguration;
import net.valvinex.common.internal.consent.ConsentFirebaseAnalytics;
import net.valvinex.common.internal.consent.ConsentSdk;
import net.valvinex.common.internal.consent.ConsentViewerConfiguration;
import net.valvinex.common.internal.logger.ASLogger;
import net.valvinex.common.latestrelease.LatestRelease;
import net.valvinex.support.ui.ObSplashPreference;
import net.idik.lib.cipher.so.CipherClient;

import unnamed.HttpClientInitializer;
import unnamed.ImageLoadHandler;
import unnamed.ImageLoaders;
import unnamed.MessageCenter;
import unnamed.MessageImageLoader;
import unnamed.MessageTrackListener;
import unnamed.NativeAdLoader;
import unnamed.NetworkUtils;

public class MainApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex.install runs right after super so classes in secondary dex files can be loaded
        // before onCreate runs.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public final void initCalreVel() {
        // The loader calls Picasso.get(), which is built in initOkhttpClient. onCreate
        // runs that method first.
        ImageLoaders.getInstance().setLoader(new ImageLoadHandler() {
            @Override
            public void load(String url, int placeholder, ImageView view) {
                RequestCreator request = Picasso.get().load(url);
                request.placeholder(placeholder);
                request.error(placeholder);
                request.into(view);
            }
        });
        // The AdMob app id comes from a string resource.
        CalreVelOptions options = new CalreVelOptions.Builder().withAdMob(getString(R.string.admob_app_id)).build();
        CalreVel.initialize(this, options);
        // RxPreference is initialized here, so both native-ad methods, which call
        // RxPreference.get(), depend on this method having run first.
        RxPreference.init(this);
    }

    /**
     * Through initMessageCenter this also registers the message-center ad loader, which reads
     * RxPreference. onCreate therefore calls this after initCalreVel.
     */
    public final void initAppPlatform() {
        AppPlatformManager.init(this);
        BatteryService.getInstance().start(this);
        initMessageCenter();
    }

    /**
     * The terms and policy documents come from CipherClient, the about link opens AboutActivity,
     * and consent events go through Firebase Analytics.
     */
    public final void initConsentSdk() {
        ConsentSdk.initWith(this,
                new ConsentViewerConfiguration()
                        .useZoom(false)
                        .withTosDocument(CipherClient.tos())
                        .withPolicyDocument(CipherClient.policy()),
                new ConsentAboutConfiguration()
                        .activity(AboutActivity.class)
                        .analytics(new ConsentFirebaseAnalytics(FirebaseAnalytics.getInstance(this))));
    }

    public final void initLatestRelease() {
        // Uses the same CipherClient.devKey() that initSDK passes to AsConfig and Aslytic.
        LatestRelease.config(this, new LatestRelease.Options(CipherClient.devKey(), true)
                .cache(10, 12));
    }

    public final void initMessageCenter() {
        MessageCenter messageCenter = MessageCenter.getInstance(this);
        // Messages open SplashActivity, and the center subscribes to the single topic "applock".
        messageCenter.setActivity(SplashActivity.class);
        String[] topics = {"applock"};
        messageCenter.setTopics(topics);
        // Banners and icons load through Picasso, using the same drawable as both placeholder and
        // error image.
        messageCenter.setImageInflater(new MessageImageLoader() {
            @Override
            public void inflateBanner(ImageView bannerView, String url) {
                RequestCreator request = Picasso.get().load(url);
                request.error(R.drawable.banner_placeholder_ad);
                request.placeholder(R.drawable.banner_placeholder_ad);
                request.into(bannerView);
            }

            @Override
            public void inflateIcon(ImageView iconView, String url) {
                RequestCreator request = Picasso.get().load(url);
                request.error(R.mipmap.ic_launcher);
                request.placeholder(R.mipmap.ic_launcher);
                request.into(iconView);
            }
        });
        messageCenter.setTokenListener(new MessageCenter.TokenListener() {
            @Override
            public void onNewToken(String token) {
                // The whole save-and-record block sits in the try, so a failure, for example
                // FirebaseApp.getInstance throwing when Firebase is not initialized, is printed
                // and does not reach the message center.
                try {
                    String senderId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
                    Aslytic.instance().saveToken(senderId, token);
                    // The recorded event carries the token, the Firebase instance id, the sender
                    // id and the current time in milliseconds since the epoch.
                    AslyticEvent.with(MainApplication.this)
                            .action(1)
                            .addParam(Aslytic.FcmConstants.KEY_FCM_TOKEN, token)
                            .addParam(Aslytic.FcmConstants.KEY_FCM_INSTANCE_ID,
                                    FirebaseInstanceId.getInstance().getId())
                            .addParam(Aslytic.FcmConstants.KEY_FCM_ID, senderId)
                            .addParam(Aslytic.FcmConstants.FCM_CREATED, new Date().getTime())
                            .record();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        messageCenter.setTrackListener(new MessageTrackListener() {
            @Override
            public void trackDialogButtonClick(String eventName) {
                // Each tracking callback logs the given string as a Firebase Analytics event name
                // with no parameters.
                FirebaseAnalytics.getInstance(MainApplication.this).logEvent(eventName, null);
            }

            @Override
            public void trackMessageFirstOpened(String src) {
                FirebaseAnalytics.getInstance(MainApplication.this).logEvent(src, null);
            }

            @Override
            public void trackMessageReceived(String eventName) {
                FirebaseAnalytics.getInstance(MainApplication.this).logEvent(eventName, null);
                // Of all the tracking callbacks, only a received message also posts
                // ChangeStatusMessage on the default EventBus, so subscribers can update their
                // message state.
                EventBus.getDefault().post(new ChangeStatusMessage());
            }

            @Override
            public void trackNotificationOpened(String eventName) {
                FirebaseAnalytics.getInstance(MainApplication.this).logEvent(eventName, null);
            }

            @Override
            public void trackVideoClick(String eventName) {
                FirebaseAnalytics.getInstance(MainApplication.this).logEvent(eventName, null);
            }
        });
        messageCenter.setNativeAdLoader(new NativeAdLoader() {
            @Override
            public void load(ViewGroup viewGroup) {
                // The message center supplies the container, and the ad flow is the one in
                // initNativeAdViewMessageCenter.
                initNativeAdViewMessageCenter(viewGroup);
            }
        });
    }

    /**
     * Shows the set-password native ad in viewContainer. context is the caller's screen and is
     * used only when the ad is clicked. Nothing happens when the container is null or the device
     * is offline. Any exception thrown while setting up is printed and not rethrown.
     */
    public final void initNativeAdView(ViewGroup viewContainer, Context context) {
        if (viewContainer != null && NetworkUtils.isOnline(this)) {
            try {
                RxPreference preferences = RxPreference.get();

                MatrixNativeAdView ntAdView = new MatrixNativeAdView(viewContainer.getContext());
                // The AdMob channel is switched on by the "nt_set_password_live" flag. Its unit id
                // comes from RxPreference, with the literal as the fallback, and the test devices
                // come from AdUtil.
                AdMobNativeOptions options = new AdMobNativeOptions.Builder()
                        .setEnabled(preferences.isLiveAdMob("nt_set_password_live"))
                        .setAdUnitId(preferences.getAdMobUnitId("nt_set_password", "Y2MsUZEtQVB4Ax81KAVeKvIaKst6CYNjBTMeNiDqQRT9FiC8XoG="))
                        .setDeviceList(AdUtil.getTestDevices())
                        .build();
                // The Cp channel is gated by the same live key, and its unit id is the
                // SET_PASSWORD placement value.
                CpNativeOptions cpNativeOptions = new CpNativeOptions.Builder()
                        .setEnabled(preferences.isLiveCp("nt_set_password_live"))
                        .setAdUnitId(RxPreference.AdPosition.SET_PASSWORD.getValue())
                        .build();
                // Clearing the container first means repeated calls on the same container leave a
                // single ad view. The container is made visible before the load starts.
                viewContainer.removeAllViews();
                viewContainer.addView(ntAdView);
                viewContainer.setVisibility(View.VISIBLE);
                // The order in which the two channels are tried comes from
                // RxPreference.getPriority(). The placement name equals the Cp unit id.
                MatrixNativeAd mtNativeAd = new MatrixNativeAd.Builder(this)
                        .setAdMobOptions(options)
                        .setCpOptions(cpNativeOptions)
                        .setAdPriority(preferences.getPriority())
                        .setAdPlacementName(RxPreference.AdPosition.SET_PASSWORD.getValue())
                        .setAdView(ntAdView, new NativeAdMediaViewImpl(this))
                        .setTemplateStyle(TemplateStyle.BANNER_2)
                        .setListener(new MatrixNativeAdAbsListener() {
                            @Override
                            public void onAdLoaded(GenericNativeAd nativeAd) {
                                super.onAdLoaded(nativeAd);
                                if (viewContainer != null) {
                                    viewContainer.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAdClicked(GenericNativeAd nativeAd) {
                                super.onAdClicked(nativeAd);
                                // When the ad sits on a LockWindowActivity, a click finishes that
                                // activity and the activities below it in its task that share its
                                // affinity.
                                if(context!=null && context instanceof LockWindowActivity){
                                    ((LockWindowActivity) context).finishAffinity();

                                }
                            }

                            @Override
                            public void onAdFailedToLoad(GenericNativeAd nativeAd, Channel channel, String error, int code) {
                                super.onAdFailedToLoad(nativeAd, channel, error, code);
                                // Only these two codes hide the container. Any other failure
                                // leaves it visible with the empty ad view.
                                if (code == 20181215 || code == 20181214) {
                                    if (viewContainer != null) {
                                        viewContainer.setVisibility(View.GONE);
                                    }
                                }
                            }
                        })
                        .build();
                mtNativeAd.load();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like initNativeAdView but for the message center. It uses the "mc" placement, which
     * must also be live according to isLivePlacement("mc"). It uses the message-center AdMob keys
     * and has no click handling.
     */
    public final void initNativeAdViewMessageCenter(ViewGroup viewContainer) {
        if (viewContainer != null && NetworkUtils.isOnline(this)) {
            try {
                RxPreference preferences = RxPreference.get();
                MatrixNativeAdView ntAdView = new MatrixNativeAdView(viewContainer.getContext());
                AdMobNativeOptions options = new AdMobNativeOptions.Builder()
                        .setEnabled(preferences.isLiveAdMob("nt_message_center_live"))
                        .setAdUnitId(preferences.getAdMobUnitId("nt_message_center", "Y2EtYXBwLXB1Yi00ODIzMzAxNzk0MDUyOTAxLzY0MjA4NzA2NzE="))
                        .setDeviceList(AdUtil.getTestDevices())
                        .build();
                CpNativeOptions cpNativeOptions = new CpNativeOptions.Builder()
                        .setEnabled(preferences.isLiveCp("nt_message_center_live"))
                        .setAdUnitId("mc")
                        .build();
                viewContainer.removeAllViews();
                viewContainer.addView(ntAdView);
                viewContainer.setVisibility(View.VISIBLE);
                MatrixNativeAd mcNativeAd = new MatrixNativeAd.Builder(this)
                        .setEnabled(preferences.isLivePlacement("mc"))
                        .setAdMobOptions(options)
                        .setCpOptions(cpNativeOptions)
                        .setAdPriority(preferences.getPriority())
                        .setAdPlacementName("mc")
                        .setAdView(ntAdView, new NativeAdMediaViewImpl(this))
                        .setTemplateStyle(TemplateStyle.BANNER_2)
                        .setListener(new MatrixNativeAdAbsListener() {
                            @Override
                            public void onAdLoaded(GenericNativeAd nativeAd) {
                                super.onAdLoaded(nativeAd);
                                if (viewContainer != null) {
                                    viewContainer.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(GenericNativeAd nativeAd, Channel channel, String error, int code) {
                                super.onAdFailedToLoad(nativeAd, channel, error, code);
                                if (code == 20181214 || code == 20181215) {
                                    if (viewContainer != null) {
                                        viewContainer.setVisibility(View.GONE);
                                    }
                                }
                            }
                        })
                        .build();
                mcNativeAd.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void initOkhttpClient() {
        // HttpClientInitializer and Picasso get two separate OkHttpClient instances, so they share
        // no connection pool or settings.
        HttpClientInitializer.init(this, new OkHttpClient.Builder()
                .build());

        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new OkHttp3Downloader(new OkHttpClient.Builder().build()));
        // Every failed image load prints its stack trace.
        builder.listener((loader, uri, exception) -> exception.printStackTrace());
        try {
            Picasso.setSingletonInstance(builder.build());
        } catch (IllegalStateException e) {
            // The singleton is set once per process; a second application object keeps it.
        }
    }

    public final void initSDK() {
        // The FirebaseApp returned here is handed to Aslytic so that both use the same Firebase
        // instance.
        FirebaseApp app = FirebaseApp.initializeApp(this);
        AsConfig.initialize(new AsConfig.Options(this)
                .appCode(CipherClient.devKey()));
        Aslytic.initialize(new Aslytic.Options(this, CipherClient.devKey())
                .firebaseApp(app));
    }

    /**
     * Copies values from AppLockManager.defaultStore into Prefs and PrefsMesageSecurity. It returns
     * without writing when that store is null. An exception stops the remaining copies, but values
     * already written stay.
     */
    public final void mergeDefaultStore() {
        MMKV defaultStore = AppLockManager.defaultStore;
        if (defaultStore == null)
            return;
        try {
            // Each value uses the literal default when its key is missing from the store.
            Prefs.setPreLockedRecent(this, defaultStore.decodeBool("pre_locked_recent", false));
            Prefs.setAutoRunPermission(this, defaultStore.decodeBool("preferences_permit_autoRun", false));
            Prefs.syncTime(this, defaultStore.decodeLong("pre_async_time", 0L));

            // The stored value is a semicolon-separated list. For example, "a;b;b" becomes the set
            // {a, b}. An empty or missing value gives an empty set, and that empty set is still
            // written.
            String notifiLockedApps = defaultStore.decodeString("notifi_locked_apps", "");
            Set<String> lockedApps = new HashSet<>();
            if (!TextUtils.isEmpty(notifiLockedApps)) {
                lockedApps.addAll(Arrays.asList(notifiLockedApps.split(";")));
            }
            PrefsMesageSecurity.setLockedApps(this, lockedApps);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies lock settings from AppLockManager.multiProcessStore into Prefs, using the literal second
     * argument as the default wherever one is given. It returns when the store is null. An
     * exception stops the copy partway, and earlier writes are kept.
     */
    public final void mergeMultiProcessStore() {
        MMKV multiProcessStore = AppLockManager.multiProcessStore;
        if (multiProcessStore == null)
            return;
        try {
            // This decodeString call has no default, so a missing key yields null.
            // TextUtils.isEmpty treats null as empty, and an empty locked-apps set is then
            // written.
            String strLockedApps = multiProcessStore.decodeString("pre_lockedApps");
            Set<String> lockedApps = new HashSet<>();
            if (!TextUtils.isEmpty(strLockedApps)) {
                lockedApps.addAll(Arrays.asList(strLockedApps.split(";")));
            }
            Prefs.setLockedApps(this, lockedApps);
            // decodeInt without a default yields 0 when the key is missing.
            Prefs.setLastThemeCount(this, multiProcessStore.decodeInt("preferences_last_theme_count"));
            Prefs.setPatternPassword(this, multiProcessStore.decodeString("pre_lock_pattern_password"));

            Prefs.setLockDelay(this, multiProcessStore.decodeLong("pre_lockDelay", 60000L));
            Prefs.setPreLockInstallApp(this, multiProcessStore.decodeBool("pre_lock_install_app", true));
            Prefs.setEnabledRandomKeyboard(this, multiProcessStore.decodeBool("pre_random_keyboard", false));
            Prefs.setEnabledVibrate(this, multiProcessStore.decodeBool("preferences_vibrate", false));

            Prefs.setPinPassword(this, multiProcessStore.decodeString("pre_lock_pin_password"));
            Prefs.setThemePinId(this, multiProcessStore.decodeInt("preferences_theme_pin_id", 0));
            Prefs.setPreLockScreenWallpaperIndex(this, multiProcessStore.decodeInt("pre_lockScreen_wallpaper_index", 0));

            Prefs.setStartCount(this, multiProcessStore.decodeInt("preferenceStartCount", 1));
            Prefs.enabledFingerPrint(this, multiProcessStore.decodeBool("pre_enable_fingerprint", true));
            Prefs.setInStealthMode(this, multiProcessStore.decodeBool("preferences_InStealthMode", false));

            Prefs.enabledPasswordOnLockscreen(this, multiProcessStore.decodeBool("pre_lockscreen_password", false));
            Prefs.setPreLSwPIndicator(this, multiProcessStore.decodeBool("pre_LS_wP_indicator", false));
            Prefs.setTotalTheme(this, multiProcessStore.decodeInt("preferences_theme_count_notify", 0));
            // The key "pre_enable_intruder" feeds both Prefs and PrefsMesageSecurity (below), so
            // both start with the same intruder setting.
            Prefs.enabledDetectingIntruder(this, multiProcessStore.decodeBool("pre_enable_intruder", false));
            Prefs.enabledLockscreen(this, multiProcessStore.decodeBool("preferences_enable_lockscreen", false));

            Prefs.setLuckyNumber(this, multiProcessStore.decodeString("pre_lucky_num", ""));
            Prefs.setThemePatternId(this, multiProcessStore.decodeInt("preferences_theme_pattern_id", 2));
            Prefs.setPreIntruderCount(this, multiProcessStore.decodeInt("pre_intruder_count", 2));


            // The message-security settings are read from the same multi-process store as the lock
            // settings above.
            PrefsMesageSecurity.enabledNotificationCleaner(this, multiProcessStore.decodeBool("pre_enable_message_security", false));
            PrefsMesageSecurity.enabledHideMessagePreview(this, multiProcessStore.decodeBool("pre_hide_message_preview", false));
            PrefsMesageSecurity.enabledDetectingIntruder(this, multiProcessStore.decodeBool("pre_enable_intruder", false));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The empty array is the fallback when the package lookup fails, and a package info
        // without signatures counts as none, so the loop below runs zero times instead of failing
        // on null.
        Signature[] signatures = new Signature[0];
        try {
            signatures = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
// Get the number of signatures
        int numberSignatures = signatures == null ? 0 : signatures.length;
// Loop through the array of Signatures
        for (int i = 0; i < numberSignatures; i++){
            // Logs each signature's hashCode under the tag "applock_main".
            Log.i("applock_main", "onCreate: "+signatures[i].hashCode());
        }
        // Order matters. The image loader must exist before initCalreVel and the message center
        // use Picasso.get(). AppPreference must be initialized before its
        // getInstance() below. initSDK initializes Firebase before the consent analytics and token
        // listener use it.
        initOkhttpClient();
        // The debug tree is planted before the SDKs initialize, so their ASLogger output is
        // captured.
        ASLogger.plant(new ASLogger.DebugTree());
        AppPreference.init(this);
        initSDK();
        initLatestRelease();
        initConsentSdk();
        initCalreVel();
        initAppPlatform();
        // AppLockManager opens MainActivity as its main screen and AboutActivity as its about
        // screen. Its ad requests go to initNativeAdView with the caller's context, which lets an
        // ad click close a LockWindowActivity.
        AppLockManager.init(this)
                .setActivityMainAppLock(MainActivity.class)
                .setActivityAbout(AboutActivity.class)
                .setAdLoader(new AdLoader() {
                    @Override
                    public void load(ViewGroup viewContainer, Context context) {
                        initNativeAdView(viewContainer, context);
                    }
                });
        NmNotifyManager.init(this)
                .setActivityMainAppLock(SplashActivity.class);
        // This block runs on the first launch only. It carries the earlier policy agreement over
        // and copies the stored settings into the current preference classes.
        if (AppPreference.getInstance().isFirstApp()) {
            // The file named package name plus "_preferences" is the app's default
            // SharedPreferences. A stored spl_agree_policy of true is carried into
            // ObSplashPreference.
            if (getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).getBoolean("spl_agree_policy", false)) {
                new ObSplashPreference(this).setAcceptPolicy();
            }
            mergeMultiProcessStore();
            mergeDefaultStore();
            // Both merge methods catch their own exceptions, so this line always runs once the
            // block is entered. A merge that fails partway is therefore not retried on a later
            // launch.
            AppPreference.getInstance().setFirstApp(false);
        }
    }
}
