package com.calrevel.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevel.nativead.template.GenericTemplateStyle;

/**
 * Stand-in for the ad SDK's native-ad view: a container that inflates a template and fills its
 * title, body, call-to-action, icon and media views (ids native_ad_title, native_ad_body,
 * native_ad_cta_btn, native_ad_icon, native_ad_media).
 */
public class MatrixNativeAdView extends FrameLayout {

    private MatrixNativeAdViewListener imageListener;

    public MatrixNativeAdView(Context context) {
        super(context);
    }

    public MatrixNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTemplateStyle(GenericTemplateStyle style, MatrixNativeAdViewListener listener) {
        imageListener = listener;
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(style.getLayout(), this, true);
    }

    public void stopShimmer() {
    }

    private View find(String name) {
        return findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    private void setText(String name, String text) {
        View view = find(name);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setAdTitle(String title) {
        setText("native_ad_title", title);
    }

    public void setAdBody(String body) {
        setText("native_ad_body", body);
    }

    public void setAdCallToAction(String callToAction) {
        setText("native_ad_cta_btn", callToAction);
    }

    public void setAdIcon(String url) {
        if (imageListener != null && getAdIcon() instanceof ImageView) {
            imageListener.loadIcon(url, (ImageView) getAdIcon());
        }
    }

    public void setAdMediaView(String url) {
        if (imageListener != null && getAdMediaView() instanceof ImageView) {
            imageListener.loadBanner(url, (ImageView) getAdMediaView());
        }
    }

    public View getAdTitle() {
        return find("native_ad_title");
    }

    public View getAdBody() {
        return find("native_ad_body");
    }

    public View getAdCallToAction() {
        return find("native_ad_cta_btn");
    }

    public View getAdIcon() {
        return find("native_ad_icon");
    }

    public View getAdMediaView() {
        return find("native_ad_media");
    }
}
