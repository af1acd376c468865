package net.valvinex.common.latestrelease;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Stand-in for the maker's release check: there is no release server, so every fetch fails
 * (on the main thread) and no update is ever available.
 */
public final class LatestRelease {

    private static final LatestRelease INSTANCE = new LatestRelease();
    public static Options options;

    public static void config(Context context, Options releaseOptions) {
        options = releaseOptions;
    }

    public static LatestRelease what() {
        return INSTANCE;
    }

    public static boolean isUpdateAvailable(Context context, LatestReleaseInfo info) {
        return false;
    }

    public void callback(Activity activity, LatestReleaseCallback callback) {
        callback.onFetching();
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onFetchFailure(new IOException("no release server")));
    }

    public void view(SimpleDialog dialog) {
        dialog.show();
    }

    public static class Options {
        public final String devKey;
        public final boolean enabled;
        public int cacheMin;
        public int cacheMax;

        public Options(String devKey, boolean enabled) {
            this.devKey = devKey;
            this.enabled = enabled;
        }

        public Options cache(int min, int max) {
            cacheMin = min;
            cacheMax = max;
            return this;
        }
    }
}
