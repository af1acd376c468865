/*
 * Converts dp to whole pixels, rounding to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, so 28.
 */
package valvinex.messagesecurity.utils;

import android.content.Context;

public class DensityUtilMS {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
