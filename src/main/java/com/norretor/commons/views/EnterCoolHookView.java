/*
 * Runs a one-second animator from 0 to 1 once the view is attached and shown, and redraws on each
 * frame. The first half sweeps a circle from the top, and the second half traces a three-point
 * check inside it. When the run ends the listener's onAnimEnd is called; detaching cancels the run
 * without that call.
 */
package com.norretor.commons.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * A "done" mark: a circle, then a check drawn into it. It plays by itself once it is shown in a
 * window and then tells its listener.
 */
public class EnterCoolHookView extends View {

    public interface EnterCoolHookViewListener {
        void onAnimEnd();
    }

    /**
     * May be null; the end callback checks for that.
     */
    public EnterCoolHookViewListener listener;
    /**
     * Set once and never cleared, so the mark plays at most once per view, even after the view is
     * detached and attached again.
     */
    public ValueAnimator animator;
    /**
     * The animated fraction from 0 to 1 that onDraw reads.
     */
    public float progress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path check = new Path();

    public EnterCoolHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setEnterCoolHookViewListener(EnterCoolHookViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both attaching and a visibility change try to start the run, since either can be the
        // last step before the view is on screen.
        startIfShown();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        startIfShown();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // The listeners are removed first because cancel also fires onAnimationEnd, which
            // would otherwise call onAnimEnd after the view left the window.
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void startIfShown() {
        // Needs a window and the view plus all its parents visible; after the first start this
        // returns at once.
        if (animator != null || getWindowToken() == null || !isShown()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // In a 200 by 100 view: size 100, centre (100, 50), radius 45 and stroke 5.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f * 0.9f;
        paint.setStrokeWidth(size / 20f);
        // First half: the circle; second half: the check.
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360 * Math.min(1f, progress * 2), false, paint);
        // The arc above sweeps 360 degrees times twice the progress, capped at 1: 180 degrees at
        // 0.25 and a full circle from 0.5 on. The check starts only once the circle is closed.
        if (progress > 0.5f) {
            // The check is rebuilt on each frame because it depends on the current size.
            check.reset();
            check.moveTo(cx - r * 0.45f, cy);
            check.lineTo(cx - r * 0.1f, cy + r * 0.35f);
            check.lineTo(cx + r * 0.5f, cy - r * 0.3f);
            PathMeasure measure = new PathMeasure(check, false);
            Path part = new Path();
            // Takes the first part of the check: half its length at progress 0.75 and all of it at
            // 1. The true argument starts the segment with a moveTo.
            measure.getSegment(0, measure.getLength() * (progress - 0.5f) * 2, part, true);
            canvas.drawPath(part, paint);
        }
    }
}
