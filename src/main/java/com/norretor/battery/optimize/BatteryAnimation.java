/*
 * Runs the battery optimize screen's animation. When the host activity reports its loaded app
 * list, the app icons go to OptimizeAppView. When that view reports it is done, a worker thread
 * steps the progress ring by 10 every 100 ms, then scrolls the time view to the new battery time
 * and calls finish(). onCreate binds the views before initViews uses them. The views, batteryTime
 * and timeIncrement are shared by main-thread callbacks and the worker thread, and onDestroy stops
 * the ring and interrupts the worker.
 */
package com.norretor.battery.optimize;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norretor.battery.optimize.activity.BatteryOptimizeActivity;
import com.norretor.battery.optimize.view.DXScrollTimeView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.norretor.battery.optimize.view.otm.OptimizeAppView;
import com.norretor.battery.optimize.view.otm.OptimizeViewListener;
import com.norretor.commons.anim.AppAnimation;
import com.norretor.commons.task.AppInfo;
import com.norretor.commons.utils.PowerProfile;

import java.util.ArrayList;
import java.util.List;

public class BatteryAnimation extends AppAnimation {

    public OptimizeAppView optimizeAppView;
    public CircularProgressView circularProgressView;
    public DXScrollTimeView scrollTimeView;
    public View layoutTimeView;
    /**
     * Worker created by startAnimationThread; any live one is interrupted before a new one
     * replaces it.
     */
    public Thread updateThread;
    public TextView textScanProgress;
    /**
     * Copied from the activity in onTaskLoaded and added to the seconds value in the final setTime
     * call.
     */
    public int timeIncrement = 0;
    /**
     * Held in milliseconds: it is divided by 1000 wherever it is shown.
     */
    public long batteryTime = 0; // Remaining battery time of the whole device
    public int mCurrentBatteryLevel = 0;

    public BatteryAnimation(Context context) {
        super(context);
    }

    private void initViews(final Activity activity) {
        // The ring spins without a value until optimizing ends and startAnimationThread makes it
        // determinate.
        circularProgressView.setIndeterminate(true);
        circularProgressView.startAnimation();
        // Only a BatteryOptimizeActivity host gets the listener and battery time, so with any
        // other host optimize never runs and the time view is never set.
        if (activity instanceof BatteryOptimizeActivity) {
            // Optimizing starts once the app list has loaded
            ((BatteryOptimizeActivity) activity).setOnTaskLoadedListener(new BatteryOptimizeActivity.OnTaskLoadedListener() {
                @Override
                public void onTaskLoaded(List<AppInfo> appInfoList) {
                    timeIncrement = ((BatteryOptimizeActivity) activity).timeIncrement;
                    List<Drawable> drawableList = new ArrayList<>();
                    for (AppInfo appInfo : appInfoList) {
                        drawableList.add(appInfo.getIconDrawable());
                    }
                    // Short lists are padded with five default icons, so 3 apps give 8 icons while
                    // 12 apps give exactly 12.
                    if (appInfoList.size() < 10) {
                        for (int i = 0; i < 5; i++) {
                            drawableList.add(ContextCompat.getDrawable(activity, android.R.drawable.sym_def_app_icon));
                        }
                    }
                    optimize(drawableList);
                }
            });
            // If reading the level throws, mCurrentBatteryLevel stays 0 and the time shown is 0.
            try {
                mCurrentBatteryLevel = ((BatteryOptimizeActivity) activity).getCurrentBatteryLevel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Level times the per-percent discharge time, e.g. level 50 with 60,000 ms per percent
            // gives 3,000,000 ms, shown as 3000 seconds.
            batteryTime = mCurrentBatteryLevel * PowerProfile.getDischargingTimeForOnePercent(activity);
            layoutTimeView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.battery_time_anim));
            // The first display leaves out timeIncrement; the gain appears only when the ring
            // completes.
            scrollTimeView.setTime((int) (batteryTime / 1000));
        }
    }

    /**
     * Starts optimizing
     */
    private void optimize(List<Drawable> drawableList) {
        // The view is hidden until this point and is made visible just before it receives the
        // icons.
        optimizeAppView.setVisibility(View.VISIBLE);
        optimizeAppView.optimize(drawableList, new OptimizeViewListener() {
            @Override
            public void onStartOptimize() {

            }

            @Override
            public void onOptimized() {
                // Only this callback acts; it hands control to the progress ring phase.
                startAnimationThread();
            }

            @Override
            public void onOptimizing(int progressPercent) {

            }
        });
    }

    /**
     * Called from onDestroy; exceptions are printed and swallowed so destruction carries on.
     */
    private void releaseAll() {
        try {
            circularProgressView.stopAnimation();
            if (updateThread != null && updateThread.isAlive()) {
                updateThread.interrupt();
            }
            removeCallbacksAndMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the animation thread
     */
    private void startAnimationThread() {
        // Stops an earlier worker so two loops never step the same ring.
        if (updateThread != null && updateThread.isAlive()) {
            updateThread.interrupt();
        }
        circularProgressView.setIndeterminate(false);
        post(new Runnable() {
            @Override
            public void run() {
                // The reset and the thread start share one posted runnable, so the worker always
                // begins from 0.
                circularProgressView.setProgress(0.0F);
                updateThread = new Thread(new Runnable() {
                    public void run() {
                        // If the maximum is 100, this makes about ten passes, roughly one second,
                        // unless interrupted.
                        while (circularProgressView.getProgress() < circularProgressView.getMaxProgress()
                                && !Thread.interrupted()) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // Adds 10 to whatever the progress is when this runnable runs,
                                    // not when it was posted.
                                    circularProgressView.setProgress(circularProgressView.getProgress() + 10.0F);
                                }
                            });
                            // A real wait (the host's clock may not block here); an interrupt
                            // ends the loop.
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                        // Battery time of the whole device after optimizing
                        final int timeInSecond = (int) (batteryTime / 1000);
                        // Reached after a full ring or an interrupt; finish() runs only when the
                        // scroll animation ends. The views are set on the main thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the original time plus the gain; the ring stops and
                                // finish() runs only in onAnimationEnd.
                                scrollTimeView.setTime(timeInSecond + timeIncrement, new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        textScanProgress.setVisibility(View.INVISIBLE);
                                        circularProgressView.stopAnimation();
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
                updateThread.start();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_battery_anim;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // These lookups must come before initViews, which uses every one of these fields.
        optimizeAppView = (OptimizeAppView) findViewById(R.id.optimize_view);
        layoutTimeView = findViewById(R.id.diagnostic_time_view);
        textScanProgress = (TextView) findViewById(R.id.scan_progress_text);
        scrollTimeView = (DXScrollTimeView) findViewById(R.id.scroll_time_view);
        circularProgressView = (CircularProgressView) findViewById(R.id.progressloading);
        initViews(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAll();
    }
}
