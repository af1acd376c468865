/*
 * Builds a dialog without a title around a RateView and wires its two buttons; the star check in
 * onPositive chooses between opening the store and closing.
 */
package net.valvinex.support.ui.rate;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import net.valvinex.support.ui.rate.guide.RateGuideToast;

/**
 * The rate prompt. Positive opens the store (with the star bar on, only from minStars stars up;
 * fewer stars only close it) and shows the guide toast; both buttons tell the listener.
 */
public class RateDialog extends Dialog {

    private final RateView rateView;
    private final int minStars;
    /**
     * A default instance, so clicks before setRateViewListener need no null check.
     */
    private RateViewListener listener = new RateViewListener();

    public RateDialog(Activity activity, int minStars) {
        super(activity);
        this.minStars = minStars;
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateView = new RateView(activity);
        setContentView(rateView);
        rateView.positive.setOnClickListener(this::onPositive);
        rateView.negative.setOnClickListener(v -> {
            listener.onNegativeClick();
            dismiss();
        });
    }

    private void onPositive(View v) {
        // With minStars 4: 3.5 stars closes without telling the listener, and 4 stars opens the
        // store; a hidden bar counts as rated.
        boolean rated = rateView.ratingBar.getVisibility() != View.VISIBLE
                || rateView.ratingBar.getRating() >= minStars;
        if (rated) {
            RateUtil.openMarketPlace(getContext());
            RateGuideToast.show(getContext());
            listener.onPositiveClick();
        } else {
            dismiss();
        }
    }

    public RateView getRateView() {
        return rateView;
    }

    public void setRateViewListener(RateViewListener rateViewListener) {
        listener = rateViewListener;
    }
}
