package com.norretor.battery.optimize.view.cpv;

/**
 * <p/> Interface will notify user when state or progress value was changed </p> .
 */
public interface CircularProgressViewListener {
    /**
     * This method will be called every time while progress is updated.
     * @param currentProgress current progress value.
     */
    void onProgressUpdate(float currentProgress);

    /**
     * This method will be called when the progress animation reached the end progress value.
     * @param currentProgress current progress value.
     */
    void onProgressUpdateEnd(float currentProgress);

    /**
     * Callback called after animation reset to 0 value.
     */
    void onAnimationReset();

    /**
     * This method will be called every time when view was switched to determinate mode from
     * indeterminate or vice versa.
     * @param isIndeterminate mode in which view was set.
     */
    void onModeChanged(boolean isIndeterminate);

}
