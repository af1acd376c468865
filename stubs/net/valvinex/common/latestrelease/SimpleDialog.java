package net.valvinex.common.latestrelease;

import android.app.Activity;
import android.app.Dialog;

/**
 * Stand-in for the maker's update dialog: a plain dialog saying an update is available.
 */
public class SimpleDialog extends Dialog {

    public SimpleDialog(Activity activity, Theme theme) {
        super(activity);
        setTitle("An update is available");
    }

    public static class Theme {
    }
}
