package valvinex.applocker.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Dims its whole area and clears a soft-edged hole over targetView, with the hole's position
 * measured relative to this view's parent.
 */
public class GuideCoverView extends View {

    public View targetView;
    public Paint maskPaint;
    public GuideCoverView(Context context) {
        this(context, null);
    }

    public GuideCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // CLEAR erases the dimmed pixels under the rectangle. The INNER blur feathers the hole's
        // edge inward by 10 px.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER));

        // enable Hardware Acceleration won't support blurs
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Translucent black scrim (alpha 0xB2) under the cut-out.
        canvas.drawColor(0xB2000000);
        drawRect(canvas);
    }

    private void drawRect(Canvas canvas) {
        // With no target, only the scrim is drawn.
        if (targetView == null) return;

        RectF rectF = new RectF();
        Rect rect = getRectRelativeTo((View) getParent(), targetView);
        rectF.left = rect.left;
        rectF.top = rect.top;
        rectF.right = rect.right;
        rectF.bottom = rect.bottom;
        canvas.drawRect(rectF, maskPaint);
    }

    /**
     * Sets the view that defines the cutout to place over this cover view.
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * a function returns the rectangle of child view relative to a specified parent view
     * @param parent the parent view
     * @param child the child view
     * @return the child view rectangle
     */
    public static Rect getRectRelativeTo(View parent, View child) {

        Context context = child.getContext();
        View actualContentView = null;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            actualContentView = activity.getWindow().getDecorView();
        }

        Rect rect = new Rect();
        Rect hitRect = new Rect();

        // When both are the same view, the result is the child's hit rect, which is in its
        // parent's coordinates.
        if (child == parent) {
            child.getHitRect(rect);
            return rect;
        }

        View current = child;

        /**
         * Iterate through the parent hierarchy and sum up
         * the left and top variables until the parent or
         * the activity's root view is reached.
         */
        while (current != actualContentView && current != parent) {
            current.getHitRect(hitRect);
            if (!current.getClass().equals("NoSaveStateFrameLayout")) {
                rect.left += hitRect.left;
                rect.top += hitRect.top;
            }
            current = (View) current.getParent();
            // Viewpager has to be handled separately
            if (current != null && current.getParent() != null && current.getParent() instanceof ViewPager) {
                current = (View) current.getParent();
            }
        }

        rect.right = rect.left + child.getMeasuredWidth();
        rect.bottom = rect.top + child.getMeasuredHeight();
        return rect;
    }
}
