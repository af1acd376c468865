/*
 * Reads remote configuration from two AsConfig nodes through a single shared instance. init builds
 * it, and get returns null until then. The constructor requests a fetch when AsConfig says one is
 * needed, then keeps references to both nodes. The live flags default to true, and an empty remote
 * ad unit id falls back to a Base64-decoded default.
 */
package com.garsator.patternlock.fingerprintpassword.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.asconfig.app.AsConfig;
import com.asconfig.app.AsConfigNode;

public class RxPreference implements IAdPreference {

    /**
     * Both nodes are assigned only in the constructor.
     */
    public AsConfigNode nodeMain;
    public AsConfigNode nodeExtra;
    /**
     * Volatile so a thread that reads it through get sees the instance another thread published in
     * init.
     */
    public static volatile RxPreference instance;

    public boolean isLiveAdMob(String id) {
        return nodeMain.getBool("gad_" + id, true);
    }

    public boolean isLiveCp(String id) {
        // Both flags must be true; for example "cp_home" true with "extra_cp_live" false gives
        // false.
        return nodeMain.getBool("cp_" + id, true) && nodeExtra.getBool("extra_cp_live", true);
    }

    public boolean isLivePlacement(String key) {
        return nodeExtra.getBool("extra_" + key, true);
    }

    public RxPreference(Context context) {
        // The fetch is requested before the nodes are read.
        if (AsConfig.mustFetch()) {
            AsConfig.fetch();
        }
        nodeMain = AsConfig.get().getNode1();
        nodeExtra = AsConfig.getNode(context, "node2");
    }

    public static void init(Context context) {
        // Only the first call creates the instance, and later contexts are ignored.
        if (instance == null) {
            synchronized (RxPreference.class) {
                instance = new RxPreference(context);
            }
        }
    }

    public static RxPreference get() {
        return instance;
    }

    // Falls back to the Base64-encoded default when no remote unit id is configured
    public String getAdMobUnitId(String id, String value) {
        String realVal = nodeMain.getEString("gad_" + id);
        // TextUtils.isEmpty treats null and "" alike; either way the caller's default is
        // Base64-decoded with the platform charset.
        if (TextUtils.isEmpty(realVal)) {
            String decodedString = new String(Base64.decode(value, Base64.DEFAULT));
            return decodedString;
        }
        return realVal;
    }

    public String getPriority() {
        // A comma-separated network order, "gad,cp" by default.
        return nodeMain.getString("netPriority", "gad,cp");
    }

    public int getAnimationSplash() {
        return nodeExtra.getInt("extra_splash_animation_duration", 5000);
    }

    public String getSplashTypeShow() {
        return nodeExtra.getString("extra_ad_splash_type", "nt");
    }

    /**
     * toString returns the lowercase key, so "extra_" + THEME gives "extra_theme".
     */
    public enum AdPosition {
        SPLASH("splash"),
        NT_HOME("home"),
        APPLOCK("applock"),
        THEME("theme"),
        BATTERY_SAVER("battery_saver"),
        INTRUDER_SELFIE("intruder_selfie"),
        SET_PASSWORD("set_password"),
        RESULT_BATTERY_SAVER("result_battery_saver"),
        EXIT_APP("exit_app");

        public String value;

        AdPosition(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return getValue();
        }
    }
}
