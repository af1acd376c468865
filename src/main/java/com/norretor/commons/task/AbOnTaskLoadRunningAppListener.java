/*
 * Both methods do nothing by default, so a subclass overrides only what it needs; the percent
 * reaches 100 at the last app.
 */
package com.norretor.commons.task;

import java.util.List;

/**
 * Hears TaskHandler.loadRunningApps on the main thread: each app with the percent loaded, then the
 * whole list.
 */
public abstract class AbOnTaskLoadRunningAppListener {

    public void onTaskLoading(AppInfo appInfo, int progress) {
    }

    public void onTaskLoaded(List<AppInfo> apps) {
    }
}
