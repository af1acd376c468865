/*
 * Resolves resources by name in this app's package at run time. getIdentifier returns 0 when no
 * resource has that name, so callers must check for 0.
 */
package net.valvinex.support.ui;

import android.content.Context;

/**
 * Looks up the app's layouts and view ids by name.
 */
public final class ResourceIds {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
