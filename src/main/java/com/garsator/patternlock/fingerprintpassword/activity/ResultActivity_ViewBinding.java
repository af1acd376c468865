/*
 * Connects ResultActivity's view fields to the views in a source hierarchy and wires the positive
 * button's click to onViewClicked. The constructor assigns every field, and unbind nulls them
 * again. Each lookup goes through a required-view helper that is passed a description of the
 * field, so a missing or mistyped view fails during binding rather than later.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevel.nativead.MatrixNativeAdView;
import com.garsator.patternlock.fingerprintpassword.R;

public class ResultActivity_ViewBinding implements Unbinder {
    public ResultActivity target;

    /**
     * Holds the clicked view separately so unbind can detach its listener after the target fields
     * are cleared.
     */
    public View viewTvPositive;

    public ResultActivity_ViewBinding(final ResultActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
        // Looked up as a plain View first so the same reference can receive the click listener and
        // then be cast for the field.
        view = Utils.findRequiredView(source, R.id.tv_positive, "field 'tvPositive' and method 'onViewClicked'");
        target.tvPositive = Utils.castView(view, R.id.tv_positive, "field 'tvPositive'", TextView.class);
        viewTvPositive = view;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so onViewClicked does not
        // run several times for one burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.matrixNativeadView = Utils.findRequiredViewAsType(source, R.id.matrix_nativead_view, "field 'matrixNativeadView'", MatrixNativeAdView.class);
        target.viewContainerRate = Utils.findRequiredViewAsType(source, R.id.view_container_rate, "field 'viewContainerRate'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        ResultActivity target = this.target;
        // Clearing target below makes a second unbind throw, so each binding can be undone only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.toolbar = null;
        target.tvResult = null;
        target.tvPositive = null;
        target.matrixNativeadView = null;
        target.viewContainerRate = null;

        // Removes the listener so the button no longer holds a reference to the activity through
        // the anonymous class.
        viewTvPositive.setOnClickListener(null);
        viewTvPositive = null;
    }
}
