/*
 * Draws attention to one child view by fading its alpha down and back up, replacing any pulse
 * still running.
 */
package valvinex.applocker.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The permission dialog's content: highlight(id) pulses the switch still to be turned on.
 */
public class PermitLinearLayout extends LinearLayout {
    private ObjectAnimator highlightAnimator;

    public PermitLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void highlight(int viewId) {
        View target = findViewById(viewId);
        // An id not found in this layout does nothing.
        if (target == null) {
            return;
        }
        if (highlightAnimator != null) {
            highlightAnimator.cancel();
        }
        // Each cycle goes from 1 to 0.3 and back to 1 over 600 ms. Two repeats make three pulses,
        // about 1.8 s in all, ending fully opaque.
        highlightAnimator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0.3f, 1f);
        highlightAnimator.setDuration(600L);
        highlightAnimator.setRepeatCount(2);
        highlightAnimator.start();
    }
}
