package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad SDK's ad image sizes, in pixels.
 */
public final class AdDimens {

    public static int getIconSize(Context context) {
        return ScreenUtils.dpToPx(context, 48);
    }

    public static int getBannerSize(Context context) {
        return ScreenUtils.dpToPx(context, 320);
    }
}
