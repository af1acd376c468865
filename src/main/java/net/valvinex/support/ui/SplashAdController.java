/*
 * Drives a splash screen that loads either an interstitial ad or a native ad plus a cp ad, then
 * moves on to the next activity. loadAndShow picks what to load from config.getAdType(), and the
 * load listeners set adLoaded. showAdIfReady later chooses what to display, or falls back to
 * openNextScreen when the device is offline or nothing has loaded. A native or cp ad is shown by
 * revealing the layout inflated from the stub; setupCloseMode then either shows a skip button or
 * runs a countdown. Ad clicks set pendingFinish, which enableInterstitial uses to leave the
 * splash, and setAdViews must be called before loadAndShow for the native path to load anything.
 */
package net.valvinex.support.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrevel.CalreVelLogger;
import com.calrevel.MatrixAd;
import com.calrevel.interstitial.GenericInterstitialAd;
import com.calrevel.interstitial.MatrixInterstitialAd;
import com.calrevel.interstitial.MatrixInterstitialAdAbsListener;
import com.calrevel.nativead.GenericNativeAd;
import com.calrevel.nativead.MatrixNativeAd;
import com.calrevel.nativead.MatrixNativeAdAbsListener;
import com.calrevel.nativead.MatrixNativeAdView;
import com.calrevel.nativead.MatrixNativeAdViewListener;
import com.calrevel.nativead.template.GenericTemplateStyle;

import androidx.core.content.ContextCompat;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.lang.reflect.Field;
import java.util.Map;

import unnamed.AdDimens;
import unnamed.CpAdAsset;
import unnamed.CpAdData;
import unnamed.CpAdError;
import unnamed.CpAdLoader;
import unnamed.ImageLoaders;
import unnamed.NetworkUtils;
import unnamed.og;
import unnamed.pg;

public class SplashAdController {

    // controller fields
    public Context context;
    public SplashAdConfig config;
    /**
     * Set true by whichever load listener succeeds (interstitial, native or cp), so one success is
     * enough for showAdIfReady to go past its first check; skipAd clears it again.
     */
    public boolean adLoaded = false;
    /**
     * While false, showAdIfReady does not show the interstitial and the auto-close countdown does
     * not leave the screen; enableInterstitial sets it back.
     */
    public boolean interstitialEnabled = true;
    /**
     * Set by every ad click listener; enableInterstitial consumes it to open the next screen, and
     * while it is set the auto-close action does not navigate.
     */
    public boolean pendingFinish = false;
    /**
     * Each show method sets its own flag first and returns if the other flag is already set, so
     * whichever of the native or cp ad is shown first wins.
     */
    public boolean cpShown;
    public boolean nativeAdShown;
    /**
     * True only once a native or cp ad has actually been laid out; isAdShown combines it with the
     * interstitial state.
     */
    public boolean splashAdShown = false;
    public boolean countdownStarted = false;

    // ads instances
    public MatrixInterstitialAd interstitialAd;
    public MatrixNativeAd nativeAd;
    public og cpNativeAd;

    // ads views
    public MatrixNativeAdView cpNativeAdView;
    public ViewStub adViewStub;
    /**
     * Hidden whenever a native or cp ad is revealed in the inflated layout.
     */
    public View primaryAdView;

    // inflated layout and new views
    public View inflatedView;
    public MatrixNativeAdView nativeAdView;
    public View skipAdButton, closeButton;
    public ProgressBar closeProgress;
    public TextView countdownText;
    public CountDownTimer countdownTimer;

    public final String logTag = "SplashAd";

    public SplashAdController(Context context, SplashAdConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Must run before loadAndShow, since loadNativeAd returns without loading when either view is
     * null.
     */
    public void setAdViews(View primaryAdView, ViewStub adViewStub) {
        this.primaryAdView = primaryAdView;
        this.adViewStub = adViewStub;
    }

    // load new ads
    public void loadAndShow() {
        // With no config or a disabled one nothing loads, adLoaded stays false, and a later
        // showAdIfReady goes straight to the next screen.
        if (config == null) return;
        if (!config.isEnabled()) return;

        String adType = config.getAdType();
        // Only the exact string "it" loads the interstitial alone; any other value, including
        // null, loads the native and cp ads together so that either can be shown.
        if (TextUtils.equals(adType, "it")) {
            loadInterstitialAd();
        } else {
            loadNativeAd();
            loadCpAd();
        }
    }

    public void showAdIfReady() {
        // adLoaded is true if any requested ad loaded, so the type-specific branches below still
        // check that their own ad is ready.
        boolean networkReady = NetworkUtils.isOnline(context);
        if (!networkReady || !adLoaded) {
            CalreVelLogger.getInstance(context).log("nt_splash_error", "networkAvailable: " + networkReady + ", isAdLoaded: " + adLoaded);
            openNextScreen();
            return;
        }
        // This comparison ignores case, unlike the one in loadAndShow. An unset type takes the
        // native path, as it does there.
        String adType = config.getAdType() == null ? "nt" : config.getAdType().toLowerCase();
        switch (adType) {
            case "it":
                if (interstitialAd != null && interstitialAd.isAdLoaded() && interstitialEnabled) {
                    interstitialAd.show();
                } else {
                    openNextScreen();
                }
                break;

            case "nt":
            default:
                // The native ad takes priority and the cp ad is the fallback; each branch starts
                // the CTA shimmer on the view it actually used.
                if (nativeAd != null && nativeAd.isAdLoaded()) {
                    showNativeAd();
                    animateCta(false);
                } else if (cpNativeAd != null && cpNativeAd.isLoaded()) {
                    showCpAd();
                    animateCta(true);
                } else {
                    openNextScreen();
                }
                break;
        }
    }

    private void showNativeAd() {
        // The flag is set before the check so that a later showCpAd sees it and returns without
        // laying out the cp ad.
        nativeAdShown = true;

        if (cpShown) return;

        setViewVisibility(cpNativeAdView, View.GONE);
        setViewVisibility(inflatedView, View.VISIBLE);
        setViewVisibility(primaryAdView, View.GONE);

        setupCloseMode();
        splashAdShown = true;
    }

    private void showCpAd() {
        try {
            cpShown = true;

            if (nativeAdShown) return;

            // cpNativeAdView is only found in the layout that loadNativeAd inflates, so it is null
            // when the native path never ran; the user is then sent on instead.
            if (cpNativeAdView == null || cpNativeAd == null || cpNativeAd.getAdData() == null) {
                CalreVelLogger.getInstance(context).log("nt_splash_error", "layoutCpAd: " + cpNativeAdView + ", cpNativeAd: " + cpNativeAd);
                openNextScreen();
                return;
            }

            // The native and cp views share the inflated layout, so the native view is hidden to
            // leave only cp content.
            setViewVisibility(nativeAdView, View.GONE);

            CpAdData cpNativeAdData = cpNativeAd.getAdData();

            setViewVisibility(cpNativeAdView, View.VISIBLE);

            // The template must be applied before the texts and images are set; the shimmer
            // placeholder is stopped afterwards.
            applyNativeTemplate();
            cpNativeAdView.stopShimmer();

            // Texts come only from the asset keyed "default"; without it, the template's own text
            // views stay as they are.
            Map<String, CpAdAsset> assets = cpNativeAdData.getAssets();
            if (assets != null) {
                CpAdAsset defaultAsset = assets.get("default");
                if (defaultAsset != null) {
                    cpNativeAdView.setAdTitle(defaultAsset.getTitle());
                    cpNativeAdView.setAdBody(defaultAsset.getBody());
                    cpNativeAdView.setAdCallToAction(defaultAsset.getCallToAction());
                }
            }

            String adIcon = cpNativeAdData.getIconUrl();
            String adImage = cpNativeAdData.getImageUrl();
            // Blank and whitespace-only URLs are skipped; for example, " " trims to empty and no
            // icon is set.
            if (!TextUtils.isEmpty(adIcon) && !TextUtils.isEmpty(adIcon.trim())) {
                cpNativeAdView.setAdIcon(adIcon);
            }

            if (!TextUtils.isEmpty(adImage) && !TextUtils.isEmpty(adImage.trim())) {
                cpNativeAdView.setAdMediaView(adImage);
            }

            // bindViews runs after the views are filled, handing over the same title, body, CTA,
            // icon and media views the template created.
            cpNativeAd.bindViews(cpNativeAdView.getAdTitle(), cpNativeAdView.getAdBody(),
                    cpNativeAdView.getAdCallToAction(), cpNativeAdView.getAdIcon(), cpNativeAdView.getAdMediaView());

            setViewVisibility(inflatedView, View.VISIBLE);
            setViewVisibility(primaryAdView, View.GONE);

            setupCloseMode();
            splashAdShown = true;
        } catch (Exception e) {
            e.printStackTrace();
            CalreVelLogger.getInstance(context).log("nt_splash_error", "Error occured while showing CP");
            openNextScreen();
        }
    }

    public void disableInterstitial() {
        interstitialEnabled = false;
    }

    /**
     * Re-enabling leaves the splash if an ad was clicked or the interstitial has already been
     * shown; otherwise it only lifts the block set by disableInterstitial.
     */
    public void enableInterstitial() {
        interstitialEnabled = true;
        if (pendingFinish) {
            pendingFinish = false;
            openNextScreen();
        } else if (interstitialAd != null && interstitialAd.isAdShowed()) {
            openNextScreen();
        }
    }

    public void destroyAds() {
        // The timer is cancelled first so that its close action cannot fire after the ads are
        // destroyed.
        if (countdownTimer != null)
            countdownTimer.cancel();
        if (interstitialAd != null)
            interstitialAd.destroy();
        if (nativeAd != null)
            nativeAd.destroy();
    }

    public boolean isAdShown() {
        // True once an interstitial has been displayed or a native or cp ad has been laid out.
        boolean showedInterstitial = interstitialAd != null && interstitialAd.isAdShowed();
        return showedInterstitial || splashAdShown;
    }

    public void skipAd() {
        // Acts only while adLoaded is true and clears it, so a second call does nothing.
        if (adLoaded) {
            if (config != null) {
                config.getLogger().log("obs_ad_skip");
            }
            adLoaded = false;
            openNextScreen();
        }
    }

    /**
     * Set when a countdown starts and cleared only in its onFinish; a cancel from openNextScreen
     * or destroyAds leaves it true.
     */
    public boolean isCountdownStarted() {
        return countdownStarted;
    }

    private void loadInterstitialAd() {
        MatrixAd.Builder builder = config.getInterstitialBuilder();
        // Without an interstitial builder nothing loads, and since only the interstitial was
        // requested, adLoaded stays false.
        if (builder == null) {
            return;
        }

        // setAdPlacementName returns the base builder type, so the cast back to the interstitial
        // builder is needed to reach setListener.
        interstitialAd = ((MatrixInterstitialAd.Builder) builder.setAdPlacementName("splash"))
                .setListener(new MatrixInterstitialAdAbsListener() {
                    @Override
                    public void onAdLoaded(GenericInterstitialAd ad) {
                        adLoaded = true;
                    }

                    @Override
                    public void onAdClicked(GenericInterstitialAd ad) {
                        pendingFinish = true;
                    }
                }).build();
        interstitialAd.load();
    }

    private void loadNativeAd() {
        MatrixNativeAd.Builder builder = config.getNativeAdBuilder();
        if (builder == null || primaryAdView == null || adViewStub == null) {
            return;
        }

        // Styles outside 1 to 4 fall back to 1; for example, both 0 and 7 inflate
        // "obs_view_splash_ad_style_1".
        int style = config.getStyle();
        if (style < 1 || style > 4) {
            style = 1;
        }

        String layoutName = "obs_view_splash_ad_style_" + style;
        adViewStub.setLayoutResource(ResourceIds.getLayoutId(context, layoutName));
        // A ViewStub can be inflated only once, so the layout is built here and kept hidden until
        // showNativeAd or showCpAd reveals it.
        inflatedView = adViewStub.inflate();
        setViewVisibility(inflatedView, View.GONE);

        if (inflatedView == null) return;

        // Views are looked up by resource name at runtime; a name missing from the chosen layout
        // gives null, and each later use is null-checked.
        ImageView icon = inflatedView.findViewById(ResourceIds.getIdentifier(context, "obs_iv_app_icon"));
        TextView appName = inflatedView.findViewById(ResourceIds.getIdentifier(context, "obs_tv_app_name"));
        nativeAdView = inflatedView.findViewById(ResourceIds.getIdentifier(context, "obs_view_ad"));
        skipAdButton = inflatedView.findViewById(ResourceIds.getIdentifier(context, "obs_btn_skip_ad"));
        closeButton = inflatedView.findViewById(ResourceIds.getIdentifier(context, "obs_iv_close"));
        closeProgress = inflatedView.findViewById(ResourceIds.getIdentifier(context, "obs_pb_close"));
        countdownText = inflatedView.findViewById(ResourceIds.getIdentifier(context, "obs_tv_countdown"));

        if (icon != null) icon.setImageResource(config.getAppIconRes());
        if (appName != null) appName.setText(config.getAppName());

        cpNativeAdView = inflatedView.findViewById(ResourceIds.getIdentifier(context, "native_ad_layout_cp"));

        // The skip and close buttons share this listener, which logs a skip and leaves without
        // checking adLoaded, unlike skipAd.
        View.OnClickListener onSkipClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (config != null) {
                    config.getLogger().log("obs_ad_skip");
                }
                openNextScreen();
            }
        };
        if (skipAdButton != null) skipAdButton.setOnClickListener(onSkipClicked);
        if (closeButton != null) closeButton.setOnClickListener(onSkipClicked);

        final int styleIndex = style; // cache style
        // A SplashNativeStyle already held by the builder is kept; otherwise styles 1 and 4 share
        // one layout and 2 and 3 another, so style 3 uses "obs_view_custom_native_ad_style_2_3".
        if (!hasSplashStyle(builder)) {
            builder.setCustomStyle(new SplashNativeStyle(context) {
                @Override
                public int getLayout() {
                    return styleIndex == 4 || styleIndex == 1 ? ResourceIds.getLayoutId(context, "obs_view_custom_native_ad_style_1_4") : ResourceIds.getLayoutId(context, "obs_view_custom_native_ad_style_2_3");
                }
            });
        }

        nativeAd = ((MatrixNativeAd.Builder) builder.setAdView(nativeAdView, config.getAdViewOptions())
                .setAdPlacementName("splash"))
                .setListener(new MatrixNativeAdAbsListener() {

                    @Override
                    public void onAdLoaded(GenericNativeAd ad) {
                        adLoaded = true;

                        // When the cp ad was shown first, a native ad that arrives late is kept
                        // hidden so the two never overlap.
                        if (cpShown && nativeAdView != null) {
                            nativeAdView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdClicked(GenericNativeAd ad) {
                        pendingFinish = true;

                        if (config != null) {
                            config.getLogger().log("obs_ad_click");
                        }
                    }
                }).build();
        nativeAd.load();
    }

    private void loadCpAd() {
        try {
            // Both classes are looked up before use; if either is absent, the
            // ClassNotFoundException lands in the catch below and cpNativeAd stays null.
            Class.forName("unnamed.og");
            Class.forName("unnamed.pg");
            og loader = new og(context, "splash");
            loader.setListener(new pg() {
                @Override
                public void onAdLoaded(CpAdLoader cpAdLoader) {
                    onCpLoaded((og) cpAdLoader);
                }

                @Override
                public void onError(CpAdLoader cpAdLoader, CpAdError cpAdError) {
                    onCpError((og) cpAdLoader, cpAdError);
                }

                @Override
                public void onAdClicked(og ad) {
                    CalreVelLogger.getInstance(context).log("cp_nt_splash_click");

                    if (config != null) {
                        config.getLogger().log("obs_ad_click");
                    }

                    pendingFinish = true;
                }

                // Helpers on the anonymous listener, called from the two overrides above with the
                // loader cast back.
                public void onCpLoaded(og ad) {
                    adLoaded = true;
                    CalreVelLogger.getInstance(context).log("cp_nt_splash_success");
                }

                // A cp failure only logs and leaves adLoaded untouched, so a native ad that did
                // load can still be shown.
                public void onCpError(og ad, CpAdError cpAdError) {
                    CalreVelLogger.getInstance(context).log("cp_nt_splash_error", cpAdError.getMessage());
                    Log.e(logTag, "onError: " + cpAdError.getCode() + ", " + cpAdError.getMessage());
                }
            });
            cpNativeAd = loader;
            cpNativeAd.load();
        } catch (Exception e) {
            Log.e(logTag, "The app doesn't integrate Cross Promotion SDK");
        }
    }

    private void animateCta(boolean useCp) {
        // Only style 4 with shimmer enabled animates the CTA; every other style returns here.
        if (config.getStyle() != 4 || !config.isShimmerEnabled())
            return;

        // The views come from whichever ad view showAdIfReady displayed; the instanceof checks
        // below skip any view of another type or one missing from the layout.
        final View ctaLayout = (useCp ? cpNativeAdView : nativeAdView).findViewById(R.id.native_ad_cta_layout);
        final View ctaButton = (useCp ? cpNativeAdView : nativeAdView).findViewById(R.id.native_ad_cta_btn);

        if (ctaButton instanceof ShimmerTextView) {
            Shimmer animator = new Shimmer();
            // Each shimmer sweep across the CTA text lasts 1500 ms.
            animator.setDuration(1500L);
            animator.start((ShimmerTextView) ctaButton);
        }

        if (ctaLayout instanceof ShimmerLayout) {
            final ShimmerLayout shimmerLayout = (ShimmerLayout) ctaLayout;
            shimmerLayout.setShimmerColor(ContextCompat.getColor(context, R.color.obs_ad_cta_shimmer));
            shimmerLayout.startShimmerAnimation();
        }
    }

    private void setupCloseMode() {
        int countdown = config.getCountdownSeconds();
        // A zero countdown forces manual mode and writes it back into config, so every later read
        // also sees "manual".
        if (countdown == 0) {
            config.setCloseMode("manual");
        }

        switch (config.getCloseMode()) {
            // Manual mode shows only the skip button; the progress is made invisible rather than
            // gone, so it keeps its space in the layout.
            case "manual":
                setViewVisibility(skipAdButton, View.VISIBLE);
                setViewVisibility(closeProgress, View.INVISIBLE);
                setViewVisibility(countdownText, View.GONE);
                setViewVisibility(closeButton, View.GONE);
                break;

            case "auto_close":
                // Auto close leaves once the countdown ends, unless a click is pending or the
                // interstitial is disabled at that moment.
                startCountdown(countdown, new SplashCloseAction() {
                    @Override
                    public void onAction() {
                        if (!pendingFinish && interstitialEnabled) openNextScreen();
                    }
                });
                break;

            case "show_close":
                // Show close only reveals the close button when the countdown ends, leaving the
                // user to tap it.
                startCountdown(countdown, new SplashCloseAction() {
                    @Override
                    public void onAction() {
                        setViewVisibility(closeButton, View.VISIBLE);
                    }
                });
                break;
        }
    }

    private void setViewVisibility(View v, int visibility) {
        if (v != null) v.setVisibility(visibility);
    }

    /**
     * Scans only the fields declared on MatrixNativeAd.Builder itself and returns true if any
     * holds a SplashNativeStyle, so an existing custom style is not replaced; any reflection
     * failure counts as false.
     */
    private boolean hasSplashStyle(MatrixNativeAd.Builder builder) {
        try {
            Class<?> builderClass = Class.forName("com.calrevel.nativead.MatrixNativeAd$Builder");
            Field[] fields = builderClass.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Object innerInstance = field.get(builder);
                if (innerInstance instanceof SplashNativeStyle) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void applyNativeTemplate() {
        try {
            Class<?> nativeAdClz = Class.forName("com.calrevel.nativead.MatrixNativeAd");
            Field[] fields = nativeAdClz.getDeclaredFields();
            Field targetField = null;
            MatrixNativeAdViewListener listener = null;

            // The first pass reads the native ad's view listener, so the cp view loads images the
            // same way; if no field has that type, the listener stays null.
            for (Field field : fields) {
                if (field.getType() == MatrixNativeAdViewListener.class) {
                    targetField = field;
                    targetField.setAccessible(true);
                    listener = (MatrixNativeAdViewListener) targetField.get(nativeAd);
                    break;
                }
            }

            // The second pass copies the native ad's SplashNativeStyle onto the cp view; if no
            // field holds one, the method returns with no template applied.
            for (Field field : fields) {
                field.setAccessible(true);

                Object innerInstance = field.get(nativeAd);
                if (innerInstance instanceof SplashNativeStyle) {
                    cpNativeAdView.setTemplateStyle((GenericTemplateStyle) innerInstance, listener);
                    return;
                }
            }
        } catch (Exception e) {
            // Reached when reflection fails, for example because nativeAd is null and reading an
            // instance field from it throws; the cp view then gets a fresh style and its own image
            // listener.
            e.printStackTrace();

            if (cpNativeAdView == null) return;

            SplashNativeStyle style = new SplashNativeStyle(context) {
                @Override
                public int getLayout() {
                    // Without a config the style counts as 4, which selects the shared style 1 and
                    // 4 layout.
                    int styleIndex = config != null ? config.getStyle() : 4;
                    return styleIndex == 4 || styleIndex == 1 ? ResourceIds.getLayoutId(context, "obs_view_custom_native_ad_style_1_4") : ResourceIds.getLayoutId(context, "obs_view_custom_native_ad_style_2_3");
                }
            };

            cpNativeAdView.setTemplateStyle(style, new MatrixNativeAdViewListener() {
                // Icon and banner sizes are read once, when the listener is created, and reused
                // for every load.
                int iconSize = AdDimens.getIconSize(context),
                        bannerSize = AdDimens.getBannerSize(context);

                @Override
                public void loadIcon(String iconUrl, ImageView target) {
                    ImageLoaders.getInstance().getLoader().load(iconUrl, iconSize, target);
                }

                @Override
                public void loadAdChoice(String adChoiceUrl, ImageView target) {
                }

                @Override
                public void loadBanner(String bannerUrl, ImageView target) {
                    ImageLoaders.getInstance().getLoader().load(bannerUrl, bannerSize, target);
                }
            });
        }
    }

    private void openNextScreen() {
        // A running countdown would otherwise open the next screen again when it ends.
        if (countdownTimer != null) countdownTimer.cancel();
        // Only an Activity context navigates; with any other context, or no config, the call just
        // cancels the timer. A configured intent takes precedence over the next activity class.
        if (context != null && context instanceof Activity && config != null) {
            Intent intent = config.getNextIntent();
            if (intent == null) {
                Class<?> nextClass = config.getNextActivity();
                if (nextClass == null) {
                    // Having neither an intent nor a next activity class configured is treated as
                    // a setup error and throws.
                    throw new NullPointerException("Please call method SplashAdConfig.setNextActivity/SplashAdConfig.setNextIntent");
                }

                intent = new Intent(context, nextClass);
            }

            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }

    // shows the countdown views and runs the action once the countdown ends
    private void startCountdown(int seconds, final SplashCloseAction action) {
        countdownStarted = true;
        setViewVisibility(skipAdButton, View.GONE);
        setViewVisibility(closeProgress, View.VISIBLE);
        setViewVisibility(countdownText, View.VISIBLE);
        setViewVisibility(closeButton, View.GONE);
        if (closeProgress != null) {
            // Progress is measured in milliseconds; for example, seconds = 5 sets both max and
            // secondary progress to 5000.
            closeProgress.setMax(seconds * 1000);
            closeProgress.setSecondaryProgress(seconds * 1000);
        }

        // The timer runs one extra second and ticks every 100 ms; with seconds = 5 it lasts 6000
        // ms, the first tick shows 5 (5999 / 1000) and the text shows 0 during the last second.
        countdownTimer = new CountDownTimer((seconds + 1) * 1000, 100) {
            int count = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                if (countdownText != null) {
                    long remaining = millisUntilFinished / 1000;
                    countdownText.setText(String.valueOf(remaining));
                }

                // count adds 100 per tick as an estimate of elapsed milliseconds; ProgressBar
                // clamps values above max, so the bar stays full through the extra second.
                count += 100;
                if (closeProgress != null) {
                    closeProgress.setProgress(count);
                }
            }

            @Override
            public void onFinish() {
                setViewVisibility(closeProgress, View.INVISIBLE);
                setViewVisibility(countdownText, View.GONE);
                // The flag is cleared before the action runs, so code triggered by the action
                // already sees the countdown as over.
                countdownStarted = false;
                action.onAction();
            }
        }.start();
    }

    /**
     * Run once, from the countdown timer's onFinish, after the countdown views have been hidden.
     */
    public interface SplashCloseAction {
        void onAction();
    }
}
