/*
 * A left-to-right LinearLayout that draws a circular indicator, vertically centred, 28dp from its
 * left edge. When checked, the indicator is a filled dot plus a stroked ring in the enabled
 * colour; otherwise it is only the dot in the disabled colour. setChecked stores the state and
 * invalidates the view, so onDraw repaints it.
 */
package valvinex.applocker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import valvinex.applocker.R;

import unnamed.ScreenUtils;

public class PermitIndicatorLayout extends LinearLayout {

    public int centerX;

    public boolean checked;
    public int dotRadius;
    public int ringRadius;
    public int strokeWidth;
    public int colorEnabled;
    public int colorDisabled;

    public Paint strokePaint;
    public Paint fillPaint;

    public PermitIndicatorLayout(Context context) {
        super(context);

        init();
    }

    public PermitIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PermitIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {

        // Fixes the layout direction as LTR regardless of locale, matching the left-anchored
        // indicator.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // ViewGroups skip onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);

        colorEnabled = getResources().getColor(R.color.indicator_enable);
        colorDisabled = getResources().getColor(R.color.indicator_disable);

        // Sizes are given in dp, so the ring sits 2dp beyond the dot's edge (4.2 minus 2.2).
        ringRadius = ScreenUtils.dpToPx(getContext(), 4.2f);
        dotRadius = ScreenUtils.dpToPx(getContext(), 2.2f);
        strokeWidth = ScreenUtils.dpToPx(getContext(), 0.85f);

        centerX = ScreenUtils.dpToPx(getContext(), 28f);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(colorEnabled);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // onDraw runs before the children are dispatched, so any child drawn over the same spot
        // covers the indicator.
        super.onDraw(canvas);

        if (checked) {
            fillPaint.setColor(colorEnabled);
            // getHeight()/2 is integer division, so for odd heights the centre rounds down.
            canvas.drawCircle(centerX, getHeight() / 2, dotRadius, fillPaint);
            canvas.drawCircle(centerX, getHeight() / 2, ringRadius, strokePaint);
        } else {
            fillPaint.setColor(colorDisabled);
            canvas.drawCircle(centerX, getHeight() / 2, dotRadius, fillPaint);
        }
    }

    /**
     * Invalidates even when the state is unchanged, which only costs an extra redraw.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;

        invalidate();
    }
}
