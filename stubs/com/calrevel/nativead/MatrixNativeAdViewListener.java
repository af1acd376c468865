package com.calrevel.nativead;

import android.widget.ImageView;

/**
 * Stand-in for the ad SDK: the app's hook that loads an ad's images into its views.
 */
public interface MatrixNativeAdViewListener {
    void loadIcon(String url, ImageView imageView);

    void loadAdChoice(String url, ImageView imageView);

    void loadBanner(String url, ImageView imageView);
}
