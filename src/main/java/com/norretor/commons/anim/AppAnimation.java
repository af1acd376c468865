/*
 * Adds its own layout into the host activity's container, posts its steps through a main-thread
 * handler and reports the end to the host through finish. AppAnimationActivity calls onCreate when
 * the animation is set and onDestroy when the activity goes. onDestroy clears pending posts and
 * drops the activity and view references.
 */
package com.norretor.commons.anim;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An animation played inside an AppAnimationActivity: its layout goes into the host's container
 * on each onCreate, so one instance can serve one host after another.
 */
public abstract class AppAnimation {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Activity activity;
    public View rootView;

    /**
     * The context is not kept.
     */
    public AppAnimation(Context context) {
    }

    public abstract int getLayoutId();

    public void onCreate(Activity activity) {
        this.activity = activity;
        // The activity must be an AppAnimationActivity, or this cast fails.
        ViewGroup container = activity.findViewById(((AppAnimationActivity) activity).getRootView());
        // Inflating without attaching and then adding gives the view the container's layout
        // params, and the view is added once.
        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), container, false);
        container.addView(rootView);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Runs on the main thread; may be called from any thread.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void removeCallbacksAndMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Tells the host that the animation has ended.
     */
    public void finish() {
        if (activity instanceof AppAnimationActivity && !activity.isFinishing()) {
            ((AppAnimationActivity) activity).onAnimationFinish();
        }
    }

    public void onDestroy() {
        // Clearing the posts first keeps queued steps from reaching the nulled fields.
        removeCallbacksAndMessages();
        activity = null;
        rootView = null;
    }
}
