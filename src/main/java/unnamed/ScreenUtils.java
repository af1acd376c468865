package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dipToPixels(context, dp));
    }

    public static float dipToPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int screenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return screenHeight(context);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
