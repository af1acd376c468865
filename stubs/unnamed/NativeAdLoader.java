package unnamed;

import android.view.ViewGroup;

/**
 * Stand-in for the message-center SDK: the app's hook that loads a native ad into the message
 * screen.
 */
public interface NativeAdLoader {
    void load(ViewGroup container);
}
