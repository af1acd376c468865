/*
 * Turns each battery broadcast into a BatteryInfo and stores it in the shared BatteryCacheData
 * instance, so screens can read the last reading instead of waiting for the next broadcast.
 */
package com.norretor.battery.optimize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norretor.battery.optimize.data.BatteryCacheData;
import com.norretor.battery.optimize.provider.BatteryInfo;

/**
 * Registered by the battery screens for battery and power broadcasts; each battery change
 * replaces the cached reading.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Power connect and disconnect actions reach this receiver too, but they change nothing.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            BatteryCacheData.getInstance().setBatteryInfo(new BatteryInfo(intent));
        }
    }
}
