/*
 * Shows the icons to clean in a five-column grid and runs a row-by-row cleaning animation over
 * them, reporting to an OptimizeViewListener. optimize sizes the grid and attaches an
 * AppOptimizeAdapter after a delay. When the grid's layout animation starts, optimizing begins a
 * loop. Each pass asks the adapter for the next row, animates it, scrolls the grid by one row and
 * schedules itself again until no row is left.
 */
package com.norretor.battery.optimize.view.otm;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.norretor.battery.optimize.R;

import java.util.List;

public class OptimizeAppView extends RelativeLayout {

	public int						appIconSize, appIconPadding;
	public GridView				batteryGridApps;
	public AppOptimizeAdapter		appOptimizeAdapter;
	public OptimizeViewListener	optimizeListener;

	public OptimizeAppView(Context context) {
		super(context);
		init();
	}

	public OptimizeAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OptimizeAppView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public OptimizeAppView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.battery_layout_optimize_app, this);
		appIconSize = getResources().getDimensionPixelOffset(R.dimen.battery_front_app_grid_icon_size);
		appIconPadding = getResources().getDimensionPixelOffset(R.dimen.battery_runapp_iconshow_padding);
	}

	/**
	 * With five views, i / 4 * 100 gives 0, 25, 50, 75 and 100, so the percentage restarts for
	 * every row. Only the last view's animation gets the listener, so the end callback fires once
	 * per row.
	 */
	private void playCleanAnimation(final List<View> views, final Animation.AnimationListener animationListener, final OptimizeViewListener optimizeViewListener) {
		post(new Runnable() {
			public void run() {
				try {
					int viewCount = views.size();
					for (int i = 0; i < viewCount; i++) {
						int progressPercent = (int) ((((float) i) / (viewCount - 1)) * 100);
						optimizeViewListener.onOptimizing(progressPercent);
						View view = views.get(i);
						view.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.battery_app_clean_animation);
						if (i == views.size() - 1)
							animation.setAnimationListener(animationListener);
						view.startAnimation(animation);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// batteryGridApps is looked up here and is used by optimize and optimizing.
		batteryGridApps = findViewById(R.id.battery_grid_apps);
	}

	public void optimize(List<Drawable> listIcons, OptimizeViewListener optimizeListener) {
		this.optimizeListener = optimizeListener;
		appOptimizeAdapter = new AppOptimizeAdapter(this, listIcons);
		// Rows is the ceiling of size / 5: 7 icons give 1 + 1 = 2 rows, 10 give 2. Padding is
		// counted only between rows, so 2 rows are 2 * size + padding tall.
		int rows = listIcons.size() / 5 + ((listIcons.size() - (listIcons.size() / 5) * 5 == 0) ? 0 : 1);
		LayoutParams layoutParams = (LayoutParams) batteryGridApps.getLayoutParams();
		layoutParams.height = rows * (appIconSize + appIconPadding) - appIconPadding;
		batteryGridApps.setLayoutParams(layoutParams);
		batteryGridApps.postDelayed(new Runnable() {
			@Override
			public void run() {
				batteryGridApps.setAdapter(appOptimizeAdapter);
			}
		}, 500);
		// Consuming ACTION_MOVE keeps the user from dragging the grid, while smoothScrollBy still
		// moves it from code.
		batteryGridApps.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_MOVE == event.getAction())
					return true;
				return false;
			}
		});
		// The loop is started by the layout animation's start, not its end.
		batteryGridApps.setLayoutAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				optimizing();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * Each pass waits 1000 ms and calls onStartOptimize, on every pass and not only the first. It
	 * then animates the next row, or reports onOptimized once moveToNextPage returns false.
	 * Nothing runs when no listener is set.
	 */
	public void optimizing() {
		if (optimizeListener != null)
			batteryGridApps.postDelayed(new Runnable() {
				public void run() {
					optimizeListener.onStartOptimize();
					if (appOptimizeAdapter.moveToNextPage()) {
						playCleanAnimation(appOptimizeAdapter.getViews(), new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The grid scrolls by one row height over 300 ms, and the next
								// pass is queued 300 ms later, so rows are about 1300 ms apart
								// after each animation ends.
								batteryGridApps.smoothScrollBy(appIconSize + appIconPadding, 300);
								batteryGridApps.postDelayed(new Runnable() {
									@Override
									public void run() {
										optimizing();
									}
								}, 300);
							}
						}, optimizeListener);
					} else {
						optimizeListener.onOptimized();
					}
				}
			}, 1000);
	}
}
