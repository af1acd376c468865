/*
 * Holds one app entry with its package name, label, icon and memory usage, set through plain
 * setters and read through accessors of the same names.
 */
package valvinex.applocker.memory;

import android.graphics.drawable.Drawable;

public class RunningApp
{
    public Drawable appIcon;
    public String appName;
    /**
     * Megabytes, added up across the processes of a package by runningApps; entries built by
     * getRecentApps leave it at 0.
     */
    public int memoryUsage;
    public String packageName;

    public Drawable appIcon()
    {
        return appIcon;
    }

    public String appName()
    {
        return appName;
    }

    public int memoryUsage()
    {
        return memoryUsage;
    }

    public String packageName()
    {
        return packageName;
    }

    public void setAppIcon( Drawable appIcon )
    {
        this.appIcon = appIcon;
    }

    public void setAppName( String appName )
    {
        this.appName = appName;
    }

    public void setMemoryUsage( int memoryUsage )
    {
        this.memoryUsage = memoryUsage;
    }

    public void setPackageName( String packageName )
    {
        this.packageName = packageName;
    }

}
