/*
 * Lazily created process-wide holder for the most recently stored BatteryInfo; the value is null
 * until setBatteryInfo is called.
 */
package com.norretor.battery.optimize.data;

import com.norretor.battery.optimize.provider.BatteryInfo;

public class BatteryCacheData {

    public static BatteryCacheData instance;

    public BatteryInfo batteryInfo;

    public static BatteryCacheData getInstance(){
        if(instance == null){
            instance = new BatteryCacheData();
        }
        return instance;
    }

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }
}
