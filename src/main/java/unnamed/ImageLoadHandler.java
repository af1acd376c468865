/*
 * Single-method contract taking an image URL, a placeholder resource value and the target view.
 */
package unnamed;

import android.widget.ImageView;

/**
 * Loads an image URL into a view; the app hands one to the ad SDK through ImageLoaders.
 */
public interface ImageLoadHandler {
    void load(String url, int placeholder, ImageView view);
}
