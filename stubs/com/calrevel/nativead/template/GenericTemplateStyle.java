package com.calrevel.nativead.template;

import android.content.Context;

/**
 * Stand-in for the ad SDK: a custom native-ad template given by its layout.
 */
public abstract class GenericTemplateStyle {
    protected final Context context;

    public GenericTemplateStyle(Context context) {
        this.context = context;
    }

    public abstract int getLayout();
}
