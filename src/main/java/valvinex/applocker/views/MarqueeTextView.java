/*
 * A text view that marks itself selected in every constructor and always reports being focused, so
 * a marquee ellipsize set on it can scroll without the view really holding focus.
 */
package valvinex.applocker.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        super(context);

        setSelected(true);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setSelected(true);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
