/*
 * Holds a dimension resource id and a caps flag, and applies both to a splash text view.
 */
package net.valvinex.support.ui;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * How a splash text looks: a text size given as a dimension resource, and all caps.
 */
public class TextConfig {
    private int textSizeRes;
    private boolean allCaps;

    public TextConfig setTextSize(int dimenRes) {
        textSizeRes = dimenRes;
        return this;
    }

    public TextConfig setAllCaps(boolean caps) {
        allCaps = caps;
        return this;
    }

    void apply(TextView view) {
        // 0 means unset and keeps the view's own size; getDimension returns pixels, hence the PX
        // unit.
        if (textSizeRes != 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(textSizeRes));
        }
        // Applied every time, so an unset config turns caps off.
        view.setAllCaps(allCaps);
    }
}
