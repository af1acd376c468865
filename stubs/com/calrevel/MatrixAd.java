package com.calrevel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK: never fills. Every load fails on the main thread with NO_FILL.
 */
public abstract class MatrixAd {

    /** The failure code the callers collapse their ad slots on. */
    public static final int NO_FILL = 20181215;

    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void load();

    public abstract void destroy();

    public abstract static class Builder<B extends Builder<B>> {
        protected final Context context;
        protected boolean enabled = true;
        protected String priority;
        protected String placementName;

        public Builder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public B setEnabled(boolean enabled) {
            this.enabled = enabled;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setAdPriority(String priority) {
            this.priority = priority;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setAdPlacementName(String placementName) {
            this.placementName = placementName;
            return (B) this;
        }
    }
}
