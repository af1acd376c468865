/*
 * Sets its own layout in onCreate, then attaches an AppAnimation when setAppAnimation is called
 * and passes its own destroy on to it. setAppAnimation must run after onCreate, because the
 * animation looks up its container in this content view.
 */
package com.norretor.commons.anim;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts an AppAnimation in the container getRootView() names, within the layout getLayoutId()
 * names.
 */
public abstract class AppAnimationActivity extends AppCompatActivity {

    public AppAnimation appAnimation;

    public abstract int getRootView();

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    public void setAppAnimation(AppAnimation appAnimation) {
        this.appAnimation = appAnimation;
        appAnimation.onCreate(this);
        onAnimationCreate();
    }

    /**
     * Called once the animation's views are in place.
     */
    public void onAnimationCreate() {
    }

    /**
     * Called when the animation calls finish().
     */
    public void onAnimationFinish() {
    }

    @Override
    public void onDestroy() {
        // The activity can end before any animation was set.
        if (appAnimation != null) {
            appAnimation.onDestroy();
        }
        super.onDestroy();
    }
}
