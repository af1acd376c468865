/*
 * Copies the fields of a battery broadcast intent into public fields, falling back to defaults for
 * missing extras, and maps the health code to a display label.
 */
package com.norretor.battery.optimize.provider;

import android.content.Intent;
import android.os.BatteryManager;

import com.norretor.commons.utils.BatteryUtil;

public class BatteryInfo {

    public int status;
    public int health;
    public boolean present;
    public int level;
    public int scale;
    public int iconSmall;
    public int plugged;
    public int voltage;
    public int temperature;
    public String technology;

    public BatteryInfo(Intent intent){
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // Android reports temperature in tenths of a degree Celsius, so the default of 300 stands
        // for 30.0 °C.
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
        // getStringExtra returns null when the extra is absent, so technology can be null.
        technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // The level goes through BatteryUtil together with the plug state, so it can differ from
        // the raw EXTRA_LEVEL; scale is not used here.
        level = BatteryUtil.getBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100), plugged);
    }

    /**
     * The health as text. Any other health value gives "UNKNOWN".
     */
    public String getHealthName(){
        switch (health){
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "GOOD";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "OVERHEAT";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "COLD";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "OVER VOLTAGE";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "LOW BATTERY";
        }
        return "UNKNOWN";
    }
}
