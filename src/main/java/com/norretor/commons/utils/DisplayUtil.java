/*
 * Converts dp to pixels with rounding: 10 dp at density 2.75 gives 28.
 */
package com.norretor.commons.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
