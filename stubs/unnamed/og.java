package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.calrevel.MatrixAd;

/**
 * Stand-in for the ad SDK's cross-promotion native ad: never fills. load() tells the listener on
 * the main thread that it failed with MatrixAd.NO_FILL; isLoaded() stays false.
 */
public class og extends CpAdLoader<pg, og> {

    public og(Context context, String placement) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(this, new CpAdError(MatrixAd.NO_FILL, "no fill"));
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public CpAdData getAdData() {
        return null;
    }

    public void bindViews(View title, View body, View callToAction, View icon, View media) {
    }
}
