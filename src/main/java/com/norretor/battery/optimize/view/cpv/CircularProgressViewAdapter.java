package com.norretor.battery.optimize.view.cpv;

/**
 * <p/> Handy class that allows to implement only specific actions. </p>
 */
public class CircularProgressViewAdapter implements CircularProgressViewListener {
    /**
     * Every callback is empty, so subclasses override only the events they need.
     */
    @Override
    public void onProgressUpdate(float currentProgress){}

    @Override
    public void onProgressUpdateEnd(float currentProgress){}

    @Override
    public void onAnimationReset(){}

    @Override
    public void onModeChanged(boolean isIndeterminate){}

}
