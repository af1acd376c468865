/*
 * Receives OptimizeAppView's pass-start, per-cell progress and all-rows-done callbacks.
 */
package com.norretor.battery.optimize.view.otm;

public interface OptimizeViewListener {

	void onStartOptimize();

	void onOptimized();

	void onOptimizing(int progressPercent);
}
