/*
 * Abstract, so each splash style is a subclass; the constructor only passes the context up to the
 * ad library's template style.
 */
package net.valvinex.support.ui;

import android.content.Context;

import com.calrevel.nativead.template.GenericTemplateStyle;

/**
 * A native-ad template for the splash ad, given by its layout.
 */
public abstract class SplashNativeStyle extends GenericTemplateStyle {

    public SplashNativeStyle(Context context) {
        super(context);
    }
}
