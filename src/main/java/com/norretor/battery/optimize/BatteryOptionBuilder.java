/*
 * Keeps the optimize screen's options in one static instance. Callers chain setters on get() and
 * then call start(), which launches BatteryOptimizeActivity. The instance is static, so settings
 * carry over to later starts until they are replaced.
 */
package com.norretor.battery.optimize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norretor.battery.optimize.activity.BatteryOptimizeActivity;
import com.norretor.commons.anim.AppAnimation;

public class BatteryOptionBuilder {

    public OnOptimizeListener listener;
    public AppAnimation appAnimation;
    public Class resultClass;
    public static BatteryOptionBuilder instance;

    /**
     * Created on the first call and reused after that.
     */
    public static BatteryOptionBuilder get() {
        if (instance == null) {
            instance = new BatteryOptionBuilder();
        }
        return instance;
    }

    /**
     * Falls back to a BatteryAnimation built with the context of the first call, and keeps
     * returning that object until setAppAnimation replaces it.
     */
    public AppAnimation getAppAnimation(Context context) {
        if (appAnimation == null) {
            appAnimation = new BatteryAnimation(context);
        }
        return appAnimation;
    }

    public OnOptimizeListener getListener() {
        return listener;
    }

    public Class getResultClass() {
        return resultClass;
    }

    public BatteryOptionBuilder setAppAnimation(AppAnimation appAnimation) {
        this.appAnimation = appAnimation;
        return this;
    }

    public BatteryOptionBuilder setListener(OnOptimizeListener listener) {
        this.listener = listener;
        return this;
    }

    public BatteryOptionBuilder setResultClass(Class resultClass) {
        this.resultClass = resultClass;
        return this;
    }

    public void start(Context context) {
        Intent intent = new Intent(context, BatteryOptimizeActivity.class);
        if (resultClass != null) {
            // Only the class name travels, under "result_class"; with no result class the intent
            // has no extra.
            intent.putExtra("result_class", resultClass.getCanonicalName());
        }
        context.startActivity(intent);
    }

    public interface OnOptimizeListener {
        void onFinish(Activity activity, boolean finished);
    }
}
