/*
 * Runs a one-screen battery optimization flow: onCreate registers a battery receiver to read the
 * current level, then either shows the finished view at once when the preference manager reports
 * an earlier optimization or installs the builder's animation. Once that animation is created,
 * running apps are loaded through TaskHandler; the loaded list yields an estimated extra battery
 * time, which is stored, and the list is handed to killApps and to any OnTaskLoadedListener. When
 * the animation finishes, the optimize time is recorded, the extra minutes are shown and the done
 * view plays. The end of that view's animation leads to the builder's listener or result screen,
 * and onDestroy releases the task handler and unregisters the receiver.
 */
package com.norretor.battery.optimize.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.norretor.battery.optimize.BatteryOptionBuilder;
import com.norretor.battery.optimize.BatteryPrefManager;
import com.norretor.battery.optimize.BatteryReceiver;
import com.norretor.battery.optimize.R;
import com.norretor.commons.AppPlatformFlag;
import com.norretor.commons.anim.AppAnimationActivity;
import com.norretor.commons.task.AbOnTaskLoadRunningAppListener;
import com.norretor.commons.task.AppInfo;
import com.norretor.commons.task.TaskHandler;
import com.norretor.commons.utils.BatteryUtil;
import com.norretor.commons.views.EnterCoolHookView;

import java.util.List;
import java.util.Random;

public class BatteryOptimizeActivity extends AppAnimationActivity {

    /**
     * Filled in initBattery from the battery intent; it stays 0 if no intent came back, which
     * sends calculateTimeIncrement to its 10–14 minute fallback.
     */
    public int currentBatteryLevel = 0;
    public Random rdTimeIncrement = new Random();
    public TextView tvExtendedTime;
    public View layoutTimeExtended;
    public View layoutAnim;
    public EnterCoolHookView viewDone;
    /**
     * Estimated extra battery time in seconds; the screen shows it as whole minutes.
     */
    public int timeIncrement = 0;
    public BroadcastReceiver batteryReceiver;
    public TaskHandler taskHandler;
    public BatteryPrefManager batteryPrefManager;
    public OnTaskLoadedListener onTaskLoadedListener;
    /**
     * True only when the screen opened in the already-optimized state; it is passed on to the
     * builder listener's onFinish.
     */
    public boolean isOptimized = false;

    static {
        // Lets vector drawables such as the back arrow be inflated from resources through
        // AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public int getRootView() {
        return R.id.layout_anim;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_battery_optimizer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initView and the animation callbacks, which all read or write
        // preferences through it.
        batteryPrefManager = BatteryPrefManager.get(this);
        initToolbar();
        initBattery();
        initView();
    }

    public void initToolbar(){
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null){
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.bto_all_vector_back);

            }
        }
    }

    @Override
    public void onAnimationCreate() {
        super.onAnimationCreate();
        // The running-app scan is started from the animation's creation callback rather than from
        // onCreate.
        loadRunningApps();
    }

    @Override
    public void onAnimationFinish() {
        super.onAnimationFinish();
        // This timestamp is what calculateTimeIncrement subtracts from the current time on the
        // next run.
        batteryPrefManager.setLastOptimizeTime(System.currentTimeMillis());
        // Integer division drops leftover seconds: 750 seconds shows as "12".
        tvExtendedTime.setText(String.valueOf(timeIncrement / 60));
        layoutTimeExtended.setVisibility(View.VISIBLE);
        showDoneView();
    }

    private void initView() {
        viewDone = findViewById(R.id.battery_done_view);
        tvExtendedTime = findViewById(R.id.tv_extended_time);
        layoutTimeExtended = findViewById(R.id.layout_extended_time);
        layoutAnim = findViewById(R.id.layout_anim);
        // An earlier optimization skips the animation and app scan and jumps straight to the done
        // view.
        if(batteryPrefManager.isOptimized()){
            showDoneView();
            isOptimized = true;
        }else {
            setAppAnimation(BatteryOptionBuilder.get().getAppAnimation(this));
        }
    }

    private void loadRunningApps() {
        taskHandler = TaskHandler.get();
        taskHandler.loadRunningApps(this, new AbOnTaskLoadRunningAppListener() {
            @Override
            public void onTaskLoading(AppInfo appInfo, int progress) {

            }

            @Override
            public void onTaskLoaded(List<AppInfo> apps) {
                // With nothing running the screen closes, and no time increment is calculated or
                // stored.
                if(apps.isEmpty()){
                    finish();
                    return;
                }
                calculateTimeIncrement(apps.size());
                batteryPrefManager.setTimeIncrement(timeIncrement);
                // The increment is computed and saved before the apps are passed to killApps, so
                // the app count is what it was at load time.
                taskHandler.killApps(BatteryOptimizeActivity.this, apps);
                if(onTaskLoadedListener != null){
                    onTaskLoadedListener.onTaskLoaded(apps);
                }
            }
        });
    }

    private void showDoneView() {
        layoutAnim.setVisibility(View.GONE);
        viewDone.setVisibility(View.VISIBLE);
        // Navigation to the result happens only when the done view's own animation ends.
        viewDone.setEnterCoolHookViewListener(new EnterCoolHookView.EnterCoolHookViewListener() {
            @Override
            public void onAnimEnd() {
                startResultActivity();
            }
        });
    }


    private void initBattery() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        batteryReceiver = new BatteryReceiver();
        // For ACTION_BATTERY_CHANGED, registerReceiver returns the current sticky intent, so the
        // level is known without waiting for a broadcast.
        Intent intent = registerReceiver(batteryReceiver, filter);
        try{
            if(intent != null){
                // Missing extras fall back to level 100 and unplugged before BatteryUtil adjusts
                // the level.
                currentBatteryLevel = BatteryUtil.getBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100), intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void startResultActivity() {
        // A listener set on the builder takes priority, and the activity is not finished in that
        // case.
        if (BatteryOptionBuilder.get().getListener() != null) {
            BatteryOptionBuilder.get().getListener().onFinish(this, isOptimized);
            return;
        }
        Class clazz = BatteryOptionBuilder.get().getResultClass();
        // With neither a listener nor a result class, the screen stays open on the done view.
        if(clazz == null){
            return;
        }
        Intent intent = new Intent(this, clazz);
        // The flag tells the result screen which feature has just finished.
        intent.putExtra("flag", AppPlatformFlag.BATTERY_OPTIMIZE);
        startActivity(intent);
        finish();
    }


    private void calculateTimeIncrement(int appCount) {
        int timeFromPrevious = (int) ((System.currentTimeMillis() - batteryPrefManager.getLastOptimizeTime()) / 1000);
        if (timeFromPrevious < 60 * 60) {
            timeIncrement = timeFromPrevious;// in seconds
        }
        if (appCount < 6) {
            // Integer division happens before the multiplication by 60, giving whole minutes: 3
            // apps, random factor 8 and level 50 give 8*3*50/100 = 12 minutes, which is 720
            // seconds.
            timeIncrement = ((rdTimeIncrement.nextInt(6) + 6) * appCount * currentBatteryLevel) / 100 * 60; //from 6-11 minute for one app
        } else {
            // The long cast keeps the product from overflowing: 7200 seconds since the last run at
            // level 40 gives 2880 seconds.
            timeIncrement = (int) (((long) timeFromPrevious * currentBatteryLevel) / 100);
        }
        // Results under a minute, including 0 from a zero level, are replaced by 10–14 minutes.
        if (timeIncrement < 60) { // time < 1 minute
            timeIncrement = (rdTimeIncrement.nextInt(5) + 10) * 60; // from 10-14 minutes for optimize
        }

        // Anything over three hours is capped: 12 apps, two days since the last run (172800 s) and
        // level 80 give 138240 s, which becomes 161–177 minutes.
        if (timeIncrement > 3 * 60 * 60) {
            timeIncrement = (rdTimeIncrement.nextInt(17) + 161) * 60;  // from 161 to 177 minutes
        }

    }

    @Override
    public void onDestroy() {
        // taskHandler is still null if the animation was never created.
        if(taskHandler != null){
            taskHandler.releaseTask();
        }
        // Pairs with the registration that initBattery makes during every onCreate.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    public int getCurrentBatteryLevel() {
        return currentBatteryLevel;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The listener is called from onTaskLoaded after the list has been passed to killApps.
     */
    public void setOnTaskLoadedListener(OnTaskLoadedListener listener){
        this.onTaskLoadedListener = listener;
    }

    public interface OnTaskLoadedListener{
        void onTaskLoaded(List<AppInfo> apps);
    }
}
