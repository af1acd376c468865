/*
 * Fills MainActivity's view fields from its inflated layout and routes clicks on eight of those
 * views to the activity's single onViewClicked(View) handler. The constructor looks up each
 * required view by id under source and casts it to the field's type. Clickable views are also kept
 * in fields of this binding so that unbind can still reach them. ntAdHome and ivNew are bound
 * without a listener. unbind clears the activity's fields and detaches every listener, and may run
 * only once, because it clears target and throws if target is already null.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevel.nativead.MatrixNativeAdView;
import com.garsator.patternlock.fingerprintpassword.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  public MainActivity target;

  /**
   * Each viewXxx field holds the same view as the matching target field. unbind clears the
   * target's fields first, so it needs this separate reference to remove the click listener
   * afterwards.
   */
  public View viewIvSetting;

  public View viewLlActionMsg;

  public View viewLlActionBs;

  public View viewLlNotifiClean;

  public View viewLlApps;

  public View viewLlTheme;

  public View viewRlActionIntruder;

  public View viewIvMessage;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent under source, and the description string names
    // the field and method in that error. castView does the same when the view is not the expected
    // class.
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onViewClicked'");
    target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
    viewIvSetting = view;
    // The debouncing listener filters out rapid repeated clicks before doClick runs, so a double
    // tap does not call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All eight listeners call the same method with the clicked view, so the activity tells
        // them apart by the view's id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_action_msg, "field 'llActionMsg' and method 'onViewClicked'");
    target.llActionMsg = Utils.castView(view, R.id.ll_action_msg, "field 'llActionMsg'", RelativeLayout.class);
    viewLlActionMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_action_bs, "field 'llActionBs' and method 'onViewClicked'");
    target.llActionBs = Utils.castView(view, R.id.ll_action_bs, "field 'llActionBs'", LinearLayout.class);
    viewLlActionBs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_notifi_clean, "field 'llNotifiClean' and method 'onViewClicked'");
    target.llNotifiClean = Utils.castView(view, R.id.ll_notifi_clean, "field 'llNotifiClean'", LinearLayout.class);
    viewLlNotifiClean = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_apps, "field 'llApps' and method 'onViewClicked'");
    target.llApps = Utils.castView(view, R.id.ll_apps, "field 'llApps'", LinearLayout.class);
    viewLlApps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_theme, "field 'llTheme' and method 'onViewClicked'");
    target.llTheme = Utils.castView(view, R.id.ll_theme, "field 'llTheme'", RelativeLayout.class);
    viewLlTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_action_intruder, "field 'rlActionIntruder' and method 'onViewClicked'");
    target.rlActionIntruder = Utils.castView(view, R.id.rl_action_intruder, "field 'rlActionIntruder'", RelativeLayout.class);
    viewRlActionIntruder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The lookup and the type check happen in one call. No listener is set, so no viewXxx field is
    // kept for this view.
    target.ntAdHome = Utils.findRequiredViewAsType(source, R.id.nt_ad_home, "field 'ntAdHome'", MatrixNativeAdView.class);
    view = Utils.findRequiredView(source, R.id.iv_message, "field 'ivMessage' and method 'onViewClicked'");
    target.ivMessage = Utils.castView(view, R.id.iv_message, "field 'ivMessage'", ImageView.class);
    viewIvMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivNew = Utils.findRequiredViewAsType(source, R.id.iv_new, "field 'ivNew'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A repeated unbind fails here instead of dereferencing views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the layout views.
    target.ivSetting = null;
    target.llActionMsg = null;
    target.llActionBs = null;
    target.llNotifiClean = null;
    target.llApps = null;
    target.llTheme = null;
    target.rlActionIntruder = null;
    target.ntAdHome = null;
    target.ivMessage = null;
    target.ivNew = null;

    // Detaching the listeners removes the anonymous classes that capture target, so the views no
    // longer point back at the activity.
    viewIvSetting.setOnClickListener(null);
    viewIvSetting = null;
    viewLlActionMsg.setOnClickListener(null);
    viewLlActionMsg = null;
    viewLlActionBs.setOnClickListener(null);
    viewLlActionBs = null;
    viewLlNotifiClean.setOnClickListener(null);
    viewLlNotifiClean = null;
    viewLlApps.setOnClickListener(null);
    viewLlApps = null;
    viewLlTheme.setOnClickListener(null);
    viewLlTheme = null;
    viewRlActionIntruder.setOnClickListener(null);
    viewRlActionIntruder = null;
    viewIvMessage.setOnClickListener(null);
    viewIvMessage = null;
  }
}
