/*
 * Routes the back key of everything inside this layout to one listener. While a listener is set,
 * both halves of a back press are consumed and the listener runs once, on release. The disabled
 * flag is only stored here and read back by whoever handles the callback.
 */
package valvinex.applocker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Root of the lock view: hands the back key to its listener. The "disabled" flag only records that
 * a panel on top (forgot password) takes the next back press; the listener decides.
 */
public class BackKeyRelativeLayout extends RelativeLayout {

    public interface OnBackKeyListener {
        void onBackKeyPressed();
    }

    private OnBackKeyListener onBackKeyListener;
    private boolean disabledBackKey;

    public BackKeyRelativeLayout(Context context) {
        super(context);
    }

    public BackKeyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        this.onBackKeyListener = listener;
    }

    public boolean isDisabledBackKey() {
        return disabledBackKey;
    }

    public void setDisableBackKey(boolean disabled) {
        this.disabledBackKey = disabled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Without a listener the key goes through normal dispatch, so the activity or window
        // handles back as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && onBackKeyListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackKeyListener.onBackKeyPressed();
            }
            // Consuming ACTION_DOWN as well keeps the default handler from ever seeing half a
            // press.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
