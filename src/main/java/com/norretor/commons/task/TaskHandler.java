/*
 * Gathers the non-system apps on a background thread and posts each one, then the full list, to
 * the main thread through deliver, which drops posts whose listener is no longer current. The
 * singleton shares one listener field and one handler among all loads, so a newer loadRunningApps
 * or a releaseTask call silences an older load that is still running. killApps then stops the
 * chosen packages and skips this app.
 */
package com.norretor.commons.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the apps that run beside this one and stops them. The list is built on a worker thread and
 * its listener hears of it on the main thread.
 */
public class TaskHandler {

    /**
     * Created on first use by the synchronized get, so all threads share one instance.
     */
    public static TaskHandler instance;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Marks the load whose callbacks may still run; each load replaces it and releaseTask clears
     * it.
     */
    public volatile AbOnTaskLoadRunningAppListener listener;

    public static synchronized TaskHandler get() {
        if (instance == null) {
            instance = new TaskHandler();
        }
        return instance;
    }

    public void loadRunningApps(Context context, final AbOnTaskLoadRunningAppListener listener) {
        this.listener = listener;
        // The worker gets the application context, so the thread does not hold the calling
        // activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Package lookups and icon loading run off the main thread.
                final List<AppInfo> apps = findRunningApps(appContext);
                for (int i = 0; i < apps.size(); i++) {
                    final AppInfo appInfo = apps.get(i);
                    // The percent of apps posted so far: with 4 apps the values are 25, 50, 75 and
                    // 100. An empty list skips the loop, so the only call is onTaskLoaded with an
                    // empty list.
                    final int progress = (i + 1) * 100 / apps.size();
                    // Passes this load's own listener as the owner, so deliver can tell it apart
                    // from a later one.
                    deliver(listener, new Runnable() {
                        @Override
                        public void run() {
                            listener.onTaskLoading(appInfo, progress);
                        }
                    });
                }
                deliver(listener, new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskLoaded(apps);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the main thread unless releaseTask or a newer load has dropped this listener.
     */
    private void deliver(final AbOnTaskLoadRunningAppListener owner, final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An identity check: once releaseTask sets the field to null, or a new load stores
                // another listener, the remaining posts of this load run nothing.
                if (listener == owner) {
                    callback.run();
                }
            }
        });
    }

    /**
     * The packages of the running processes. Since Android 5.1 only the own process is listed
     * there, so then the launchable user apps that are not stopped stand for the running ones.
     */
    private List<AppInfo> findRunningApps(Context context) {
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Keeps the order in which packages are first seen and drops a package that several
        // processes list.
        Set<String> packages = new LinkedHashSet<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        packages.add(pkg);
                    }
                }
            }
        }
        // This app never appears in its own list.
        packages.remove(context.getPackageName());
        // The fallback runs only when the process list gave no other package.
        if (packages.isEmpty()) {
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                if ((info.flags & ApplicationInfo.FLAG_STOPPED) == 0
                        && pm.getLaunchIntentForPackage(info.packageName) != null) {
                    packages.add(info.packageName);
                }
            }
            // Removed again because the fallback can add this app too.
            packages.remove(context.getPackageName());
        }
        List<AppInfo> apps = new ArrayList<>();
        for (String pkg : packages) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                // System apps are left out in both paths.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    apps.add(new AppInfo(pkg, String.valueOf(info.loadLabel(pm)), info.loadIcon(pm)));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is gone since it was listed is skipped.
                e.printStackTrace();
            }
        }
        return apps;
    }

    /**
     * Runs on the calling thread; killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES
     * permission.
     */
    public void killApps(Context context, List<AppInfo> apps) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (AppInfo app : apps) {
            if (!app.packageName.equals(context.getPackageName())) {
                am.killBackgroundProcesses(app.packageName);
            }
        }
    }

    /**
     * Drops the callbacks of a load still in flight.
     */
    public void releaseTask() {
        listener = null;
        // Clears every post on the shared handler, including another load's. The null listener
        // also blocks any post the worker queues after this.
        handler.removeCallbacksAndMessages(null);
    }
}
