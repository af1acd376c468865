/*
 * Animates a text view from its last number to a new one over 400 ms and rewrites the text on each
 * frame; the field number always holds the latest target.
 */
package com.norretor.battery.optimize.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A number that counts up or down to each new value it is given.
 */
public class ScrollNumberView extends AppCompatTextView {

    /**
     * Starts at 0, which the constructor shows as the first text.
     */
    public int number;
    public ValueAnimator animator;

    public ScrollNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(String.valueOf(number));
    }

    public void setNumber(int newNumber) {
        if (animator != null) {
            // Stops a run still in progress, so two animators never write the text at once.
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(number, newNumber).setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        // Stored before the run starts, so a call made while this run is still counting starts
        // from this target.
        number = newNumber;
        animator.start();
    }
}
