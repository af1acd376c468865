/*
 * Shows battery details read once, when the activity is created. It registers a BatteryReceiver
 * for power and battery actions and builds a BatteryInfo from the sticky battery intent that
 * registration returns. It then fills text views with charge, capacity, temperature, health,
 * voltage, technology and estimated usage times from PowerProfile. Values are not refreshed
 * afterwards, and onDestroy unregisters the receiver.
 */
package com.norretor.battery.optimize.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.norretor.battery.optimize.BatteryReceiver;
import com.norretor.battery.optimize.R;
import com.norretor.battery.optimize.provider.BatteryInfo;
import com.norretor.commons.utils.PowerProfile;

import java.util.Locale;

import unnamed.NativeLoader;

public class BatteryDetailActivity extends BaseBatteryActivity {

    public BroadcastReceiver batteryReceiver;
    public BatteryInfo batteryInfo;
    public String batteryTemp;

    static {
        // Runs once, when the class is first loaded, before any instance is created.
        NativeLoader.init(true);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context start this screen.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, BatteryDetailActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * When the given text is not empty, it replaces the temperature computed from the battery
     * intent.
     */
    public static void start(Context context, String batteryTemp) {
        context.startActivity(new Intent(context, BatteryDetailActivity.class)
                .putExtra("battery_temp", batteryTemp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public int getLayout() {
        return R.layout.activity_battery_detail;
    }

    @Override
    public Toolbar getToolbar() {
        // Called by the base onCreate after setContentView, so the toolbar view already exists.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_battery_detail_title);
        return toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing extra leaves batteryTemp null, which falls back to the computed
            // temperature.
            batteryTemp = getIntent().getStringExtra("battery_temp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initBattery();
        initView();
    }

    private void initBattery() {
        batteryReceiver = new BatteryReceiver();
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        // The return value is the current sticky ACTION_BATTERY_CHANGED intent; if it is null,
        // batteryInfo stays null and initView fills nothing.
        Intent battery = registerReceiver(batteryReceiver, batteryFilter);
        if (battery != null) {
            try {
                batteryInfo = new BatteryInfo(battery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        // With no battery data, every view keeps its layout default.
        if (batteryInfo != null) {
            PowerProfile powerProfile = PowerProfile.getInstance(this);
            int capacity = (int) powerProfile.getBatteryCapacity();
            // Integer remaining charge in mAh, e.g. 4000 × 57 / 100 = 2280.
            int remaining = capacity * batteryInfo.level / batteryInfo.scale;

            // Minutes are the remaining charge divided by the average draw, times 60, e.g. 2280 /
            // 120 × 60 = 1140, shown as "19h 0m".
            int phoneMinutes = (int) (remaining / powerProfile.getAveragePower(PowerProfile.POWER_RADIO_ACTIVE) * 60);
            int webMinutes = (int) (remaining / powerProfile.getAveragePower(PowerProfile.POWER_WIFI_ACTIVE) * 60);
            // Music counts audio and active CPU draw together.
            int musicMinutes = (int) (remaining / (powerProfile.getAveragePower(PowerProfile.POWER_AUDIO) + powerProfile.getAveragePower(PowerProfile.POWER_CPU_ACTIVE)) * 60);
            int videoMinutes = (int) (remaining / powerProfile.getAveragePower(PowerProfile.POWER_VIDEO) * 60);
            // Airplane mode counts CPU awake draw plus a fifth of active CPU draw.
            int airplaneMinutes = (int) (remaining / (powerProfile.getAveragePower(PowerProfile.POWER_CPU_AWAKE) + powerProfile.getAveragePower(PowerProfile.POWER_CPU_ACTIVE) * 0.2) * 60);

            ((TextView) findViewById(R.id.level)).setText(getString(R.string.battery_mah, remaining));
            ((TextView) findViewById(R.id.scale)).setText(getString(R.string.battery_mah, capacity));
            ((TextView) findViewById(R.id.temperature)).setText(TextUtils.isEmpty(batteryTemp) ? getString(R.string.battery_temperature, ((float) batteryInfo.temperature) / 10) : batteryTemp);
            ((TextView) findViewById(R.id.health)).setText(batteryInfo.getHealthName());
            ((TextView) findViewById(R.id.voltage)).setText(getString(R.string.battery_voltage, ((float) batteryInfo.voltage) / 1000));
            ((TextView) findViewById(R.id.technology)).setText(batteryInfo.technology);
            ((TextView) findViewById(R.id.phone)).setText(String.format(Locale.US, "%dh %dm", phoneMinutes / 60, phoneMinutes % 60));
            ((TextView) findViewById(R.id.web)).setText(String.format(Locale.US, "%dh %dm", webMinutes / 60, webMinutes % 60));
            ((TextView) findViewById(R.id.music)).setText(String.format(Locale.US, "%dh %dm", musicMinutes / 60, musicMinutes % 60));
            ((TextView) findViewById(R.id.video)).setText(String.format(Locale.US, "%dh %dm", videoMinutes / 60, videoMinutes % 60));
            ((TextView) findViewById(R.id.airplane)).setText(String.format(Locale.US, "%dh %dm", airplaneMinutes / 60, airplaneMinutes % 60));
        }
    }

    @Override
    public void onDestroy() {
        // The receiver registered in initBattery is removed before the base class tears the
        // activity down.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }
}
