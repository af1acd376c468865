/*
 * Inflates the prompt layout into this vertical LinearLayout and keeps its views in
 * package-private fields; RateDialog uses them to wire clicks and read the stars. The setters only
 * change how the parts look and which ones show.
 */
package net.valvinex.support.ui.rate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.core.content.ContextCompat;

import net.valvinex.support.ui.R;

/**
 * The rate prompt's content: a banner, a title, a star bar and the positive and negative buttons.
 */
public class RateView extends LinearLayout {

    final ImageView icon;
    final RatingBar ratingBar;
    final Button positive;
    final Button negative;
    /**
     * Defaults to true; setEnableLowRateFeedback changes it.
     */
    boolean lowRateFeedback = true;

    public RateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Attached to this view, so the inflated content becomes its child.
        LayoutInflater.from(context).inflate(R.layout.obs_view_rate, this, true);
        icon = findViewById(R.id.obs_rate_icon);
        ratingBar = findViewById(R.id.obs_rate_bar);
        positive = findViewById(R.id.obs_rate_positive);
        negative = findViewById(R.id.obs_rate_negative);
    }

    public void setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    public void setEnableLowRateFeedback(boolean enabled) {
        lowRateFeedback = enabled;
    }

    public void setPositiveTextColor(int colorRes) {
        // Takes a color resource id, resolved here, not a color value.
        positive.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setHideNegativeButton(boolean hide) {
        negative.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setTurnOffRatingBar(boolean off) {
        // GONE also makes RateDialog count any positive click as rated.
        ratingBar.setVisibility(off ? View.GONE : View.VISIBLE);
    }
}
