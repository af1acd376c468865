/*
 * Holds the package name, label and icon of one app. TaskHandler fills it from the package
 * manager, and the icon is loaded when the app is found, not later.
 */
package com.norretor.commons.task;

import android.graphics.drawable.Drawable;

/**
 * A running app found by TaskHandler.
 */
public class AppInfo {

    public String packageName;
    public String appName;
    public Drawable iconDrawable;

    public AppInfo(String packageName, String appName, Drawable iconDrawable) {
        this.packageName = packageName;
        this.appName = appName;
        this.iconDrawable = iconDrawable;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }
}
