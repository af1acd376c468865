package com.garsator.patternlock.fingerprintpassword.ads;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.calrevel.nativead.MatrixNativeAdViewListener;

import com.squareup.picasso.Picasso;

/**
 * All three image slots load the same way through the shared Picasso instance. Only the log tag
 * tells icon, AdChoices and banner apart.
 */
public class NativeAdMediaViewImpl implements MatrixNativeAdViewListener {

    /**
     * The context is ignored and not kept.
     */
    public NativeAdMediaViewImpl(Context context) {
    }

    @Override
    public void loadIcon(String url, ImageView imageView) {
        // Logs height before width. Before layout both may be 0.
        Log.d("NativeAdMediaViewImpl", "loadIcon: " + imageView.getHeight() + "x" + imageView.getWidth());
        Picasso.get().load(url).into(imageView);
    }

    @Override
    public void loadAdChoice(String url, ImageView imageView) {
        Log.d("NativeAdMediaViewImpl", "loadAdChoice: " + imageView.getHeight() + "x" + imageView.getWidth());
        Picasso.get().load(url).into(imageView);
    }

    @Override
    public void loadBanner(String url, ImageView imageView) {
        Log.d("NativeAdMediaViewImpl", "loadBanner: " + imageView.getHeight() + "x" + imageView.getWidth());
        Picasso.get().load(url).into(imageView);
    }
}
