/*
 * Base callback for the rate prompt's two buttons; subclasses override only the press they need.
 */
package net.valvinex.support.ui.rate;

/**
 * Told when the rate prompt's positive or negative button is pressed; does nothing by default.
 */
public class RateViewListener {

    public void onPositiveClick() {
    }

    public void onNegativeClick() {
    }
}
