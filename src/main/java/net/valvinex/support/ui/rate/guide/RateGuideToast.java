/*
 * Shows one long toast with the rate-guide text, built on the application context rather than the
 * passed one.
 */
package net.valvinex.support.ui.rate.guide;

import android.content.Context;
import android.widget.Toast;

import net.valvinex.support.ui.R;

/**
 * A toast over the store page that asks the user to give five stars.
 */
public final class RateGuideToast {

    public static void show(Context context) {
        Toast.makeText(context.getApplicationContext(), R.string.obs_rate_guide, Toast.LENGTH_LONG).show();
    }
}
