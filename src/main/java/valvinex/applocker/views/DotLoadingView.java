/*
 * Draws four white dots spread evenly across the view and animates them as a loading indicator,
 * where each step swells one dot while the dot swollen in the previous step shrinks back. A
 * Handler message drives each step: it advances animationStep and restarts both animators. The
 * animators' update listeners use that step to pick which dot radius to change, then trigger a
 * redraw. The loop starts when the window gains focus, repeats every 600 ms and stops once the
 * view is detached.
 */
package valvinex.applocker.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import unnamed.ScreenUtils;

public class DotLoadingView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Each message is one step, and it re-posts itself after ANIMATION_DURATION until the view is
     * detached; only message code 1 is ever sent, which the removeMessages(1) call in
     * onWindowFocusChanged depends on.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The step is advanced before the animators restart, so their listeners see the new
            // value: step 1 grows dot 1, and steps 4, 8 and so on grow dot 0.
            animationStep++;
            growAnimator.cancel();
            growAnimator.start();
            // end() finishes any shrink still in progress before it is restarted for the dot grown
            // in the previous step.
            shrinkAnimator.end();
            shrinkAnimator.start();
            // Without this check a message handled after detaching would keep the loop going;
            // onDetachedFromWindow also clears the queue.
            if (!detached)
                handler.sendEmptyMessageDelayed(1, ANIMATION_DURATION);
        }
    };

    /**
     * Step period in ms; grow lasts two thirds of it (600 * 2 / 3 = 400 ms) and shrink one sixth
     * (100 ms), so both end before the next step.
     */
    private final static int ANIMATION_DURATION = 600;

    public Paint paint;
    public int animationStep;
    public float minRadius;
    public float maxRadius;
    /**
     * One radius per dot, left to right, each moved between minRadius and maxRadius by the
     * animators.
     */
    public float dot0Radius;
    public float dot1Radius;
    public float dot2Radius;
    public float dot3Radius;
    public Context context;
    /**
     * Cached in onSizeChanged and zero until the first layout, so dots drawn before then sit at x
     * = 0.
     */
    public int viewWidth;
    public int viewHeight;
    public ValueAnimator shrinkAnimator;
    public ValueAnimator growAnimator;
    public boolean detached;
    public DotLoadingView(Context context) {
        this(context, null);
    }
    public DotLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAnimators();
    }
    private void initAnimators() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        minRadius = ScreenUtils.dipToPixels(context, 4f);
        maxRadius = ScreenUtils.dipToPixels(context, 6f);
        // All dots start at the small radius, so nothing looks swollen before the first step.
        dot0Radius = dot1Radius = dot2Radius = dot3Radius = minRadius;
        growAnimator = ValueAnimator.ofFloat(minRadius, maxRadius);
        growAnimator.setDuration(ANIMATION_DURATION * 2/3);
        growAnimator.setInterpolator(new DecelerateInterpolator());
        growAnimator.addUpdateListener(this);

        shrinkAnimator = ValueAnimator.ofFloat(maxRadius, minRadius).setDuration(ANIMATION_DURATION/6);
        shrinkAnimator.setInterpolator(new AccelerateInterpolator());
        shrinkAnimator.addUpdateListener(new DotUpdateListener());
    }

    public class DotUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Step 1 has no earlier grown dot, so shrinking is skipped; from step 2 on it shrinks
            // the dot grown one step before, e.g. step 5 shrinks dot (5 - 1) % 4 = 0.
            if (animationStep > 1) {
                switch ((animationStep - 1) % 4){
                    case 0:
                        dot0Radius = (float) animation.getAnimatedValue();
                        break;
                    case 1:
                        dot1Radius = (float) animation.getAnimatedValue();
                        break;
                    case 2:
                        dot2Radius = (float) animation.getAnimatedValue();
                        break;
                    case 3:
                        dot3Radius = (float) animation.getAnimatedValue();
                        break;
                }
                invalidate();
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The step modulo 4 picks the dot to grow, e.g. step 6 grows dot 2.
        switch (animationStep % 4) {
            case 0:
                dot0Radius = (float) animation.getAnimatedValue();
                break;
            case 1:
                dot1Radius = (float) animation.getAnimatedValue();
                break;
            case 2:
                dot2Radius = (float) animation.getAnimatedValue();
                break;
            case 3:
                dot3Radius = (float) animation.getAnimatedValue();
                break;
        }
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        growAnimator.cancel();
        shrinkAnimator.cancel();
        // Passing null removes every pending step message, so no step runs after detach.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is split into four equal slots with one dot centred in each: width 200 gives
        // slots of 50 and centres at 25, 75, 125 and 175, all at half the height.
        int segWidth = viewWidth/4;
        int segPointStart = (int)(segWidth/2f);
        canvas.drawCircle(segPointStart, viewHeight/2, dot0Radius, paint);
        canvas.drawCircle(segPointStart + segWidth, viewHeight/2, dot1Radius, paint);
        canvas.drawCircle(segPointStart + segWidth * 2, viewHeight/2, dot2Radius, paint);
        canvas.drawCircle(segPointStart + segWidth * 3, viewHeight/2, dot3Radius, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Each gain of focus restarts the step loop: the pending step is dropped and one
            // message is sent now.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }
}
