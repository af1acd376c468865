package unnamed;

import android.widget.ImageView;

/**
 * Stand-in for the message-center SDK: the app's hook that loads a message's images.
 */
public interface MessageImageLoader {
    void inflateBanner(ImageView bannerView, String url);

    void inflateIcon(ImageView iconView, String url);
}
