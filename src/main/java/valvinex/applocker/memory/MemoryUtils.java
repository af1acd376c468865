/*
 * Reports device RAM and storage, and lists apps that are in use, through the ActivityManager and
 * PackageManager fetched once in the constructor. Recent apps come from usage events in a short
 * time window, and running apps come from running services with the memory of each process added
 * up per package. Both lists keep one RunningApp per package in a map keyed by package name and
 * skip this app and the system UI. Storage info describes mounted removable external storage when
 * there is some, and otherwise the data directory.
 */
package valvinex.applocker.memory;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MemoryUtils
{
    public Context            context;
    public final PackageManager	packageManager;
    public final ActivityManager   activityManager;

    public MemoryUtils( Context context )
    {
        this.context = context;
        packageManager = this.context.getPackageManager();
        activityManager = (ActivityManager) this.context.getSystemService( Context.ACTIVITY_SERVICE );
    }

    /**
     * Total RAM in whole megabytes, made by dividing the byte count by 1024 twice and truncating;
     * for example 3,221,225,472 bytes gives 3072.
     */
    public int getTotalMemory()
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo( mi );
        return (int) ( mi.totalMem / 1024.0f / 1024.0f );
    }

    /**
     * Same conversion as getTotalMemory, applied to the memory the system currently reports as
     * available.
     */
    public int getAvailableMemory()
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo( mi );
        return (int) ( mi.availMem / 1024.0f / 1024.0f );
    }

    /**
     * Gives one entry per package that logged any usage event in the window, with a null icon and
     * name where lookup failed and a memoryUsage of 0. Without usage access the query returns no
     * events, and an empty list comes back.
     */
    @SuppressLint( "WrongConstant" )
    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public ArrayList<RunningApp> getRecentApps( boolean loadIcon )
    {
        String myPackageName = context.getPackageName();
        ArrayList<RunningApp> appList = new ArrayList<>();
        Map<String, RunningApp> appMaps = new HashMap<>();

        UsageStatsManager usage = ( UsageStatsManager ) context.getSystemService( Context.USAGE_STATS_SERVICE );
        long now = System.currentTimeMillis();
        UsageEvents events = null;
        try
        {
            // The window runs from 100 seconds before now to 3 seconds after; with now = 1,000,000
            // ms it is 900,000 to 1,003,000 ms.
            events = usage.queryEvents( now - 100 * 1000, now + 3000 );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        // One Event object is reused, because getNextEvent overwrites it on every pass; only the
        // package name string is read out of it before the next call.
        UsageEvents.Event event = new UsageEvents.Event();

        if ( events != null )
        {
            while ( events.hasNextEvent() )
            {
                events.getNextEvent( event );
                String packageName = event.getPackageName();
                // Because of the map check, the first event for a package creates its entry and
                // every later event for that package is skipped, so no package appears twice.
                if ( !TextUtils.isEmpty( packageName ) && !myPackageName.equals( packageName )
                        && !"com.android.systemui".equals( packageName ) && (appMaps.get( packageName ) == null ) )
                {
                    RunningApp runningApp = new RunningApp();
                    runningApp.setPackageName( packageName );
                    // When the icon lookup fails, the icon stays null but the app is still listed.
                    if ( loadIcon )
                    {
                        try
                        {
                            runningApp.setAppIcon( packageManager.getApplicationIcon( packageName ) );
                        }
                        catch ( PackageManager.NameNotFoundException e )
                        {
                            e.printStackTrace();
                        }
                    }
                    try
                    {
                        // When the package can't be found, appName stays null and the entry is
                        // still added below.
                        ApplicationInfo appInfo = packageManager.getApplicationInfo( packageName, PackageManager.GET_META_DATA );
                        runningApp.setAppName( packageManager.getApplicationLabel( appInfo ).toString() );
                    }
                    catch ( PackageManager.NameNotFoundException e )
                    {
                        e.printStackTrace();
                    }
                    appMaps.put( packageName, runningApp );
                }
            }
        }
        // The list follows HashMap iteration order, not the time of the events.
        appList.addAll( appMaps.values() );
        return appList;
    }

    /**
     * Returns null if no branch manages to fill in a result.
     */
    public StorageInfo getStorageInfo()
    {
        StorageInfo storageInfo = null;
        try
        {
            // Storage that is not removable, or removable but not mounted, falls through to the
            // data directory.
            boolean removable = Environment.isExternalStorageRemovable();
            long blockSize;
            long blockCount;
            long availableBlocks;
            String path;
            StatFs sf;
            if ( removable )
            {
                String state = Environment.getExternalStorageState();
                if ( state.equals( Environment.MEDIA_MOUNTED ) )
                {
                    path = Environment.getExternalStorageDirectory().getPath();
                    Log.i( "StorageDirectory", path );
                    sf = new StatFs( path );
                    blockCount = sf.getBlockCount();
                    blockSize = sf.getBlockSize();
                    availableBlocks = sf.getAvailableBlocks();
                    sf.getFreeBlocks();

                    StorageInfo storageInfoSdCard = new StorageInfo();
                    try
                    {
                        // blockCount and blockSize are longs, so the product is computed in 64
                        // bits; for example 100,000 blocks of 4096 bytes gives 409,600,000 bytes.
                        storageInfoSdCard.totalBytes = blockCount * blockSize;
                        storageInfoSdCard.availableBytes = availableBlocks * blockSize;
                        return storageInfoSdCard;
                    }
                    catch ( IllegalArgumentException e )
                    {
                        // fall back to the data directory below
                        storageInfo = storageInfoSdCard;
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                        return storageInfoSdCard;
                    }
                }
            }
            // Reached when storage is not removable, when it is not mounted, or after the
            // IllegalArgumentException fallback above.
            path = Environment.getDataDirectory().getPath();
            Log.i( "DataDirectory", path );
            sf = new StatFs( path );
            blockSize = sf.getBlockSize();
            blockCount = sf.getBlockCount();
            availableBlocks = sf.getAvailableBlocks();
            StorageInfo storageInfoInternal = new StorageInfo();
            try
            {
                storageInfoInternal.totalBytes = blockCount * blockSize;
                storageInfoInternal.availableBytes = availableBlocks * blockSize;
                storageInfo = storageInfoInternal;
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        catch ( Exception e )
        {
            // In this case the method returns whatever was assigned so far: null, or the
            // removable-storage object kept by the fallback.
            e.printStackTrace();
        }
        return storageInfo;
    }

    /**
     * Builds one entry per package that has a running service in an app UID, with memoryUsage
     * holding the summed PSS in MB of its service processes. Returns an empty list when no
     * services are reported.
     */
    @SuppressLint( "WrongConstant" )
    public List<RunningApp> runningApps( boolean loadIcon )
    {
        String myPackageName = context.getPackageName();
        // Integer.MAX_VALUE is passed as the limit so that no running service is left out.
        List<ActivityManager.RunningServiceInfo> procList = activityManager.getRunningServices( Integer.MAX_VALUE );
        if ( procList == null || procList.size() == 0 )
        {
            return new ArrayList<>();
        }
        Map<String, RunningApp> appMaps = new HashMap<>();
        HashSet<Integer> processCounted = new HashSet<>();
        for ( ActivityManager.RunningServiceInfo proc : procList )
        {
            // System UIDs below FIRST_APPLICATION_UID are skipped. Several services can share one
            // pid, so a pid that has already been added is skipped to keep its memory from being
            // counted twice.
            if (proc.uid < Process.FIRST_APPLICATION_UID || processCounted.contains(proc.pid)) continue;
            String packageName = proc.service.getPackageName();

            if(myPackageName.equals( packageName) || "com.android.systemui".equals( packageName) ) continue;
            RunningApp runningApp  = appMaps.get( packageName );
            if ( runningApp == null )
            {
                runningApp = new RunningApp();
                runningApp.setPackageName( packageName );
                if ( loadIcon )
                {
                    try
                    {
                        runningApp.setAppIcon( packageManager.getApplicationIcon( packageName) );
                    }
                    catch ( PackageManager.NameNotFoundException e )
                    {
                        e.printStackTrace();
                    }
                }
                try
                {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo( packageName, PackageManager.GET_META_DATA );
                    runningApp.setAppName( packageManager.getApplicationLabel( appInfo ).toString() );
                }
                catch ( PackageManager.NameNotFoundException e )
                {
                    e.printStackTrace();
                }
                appMaps.put( packageName, runningApp );
            }

            // getTotalPss is in kilobytes, and dividing by 1024 turns it into megabytes; for
            // example 52,000 KB gives 50 MB.
            Debug.MemoryInfo[] memInfoList = activityManager.getProcessMemoryInfo( new int[] {proc.pid} );
            if ( memInfoList != null && memInfoList.length > 0 )
            {
                int memoryUsage = memInfoList[0].getTotalPss() / 1024;
                // A pid under 1 MB is not marked as counted, so a later service in the same pid
                // queries it again.
                if(memoryUsage > 0)
                {
                    // The amount is added to the package's running total, so a package with
                    // several processes gets their sum.
                    runningApp.setMemoryUsage( runningApp.memoryUsage() + memoryUsage );
                    processCounted.add( proc.pid );
                }
            }
        }
        return new ArrayList<>( appMaps.values() );
    }

    public void visitApps(List<RunningApp> runningApps )
    {
        if ( runningApps == null || runningApps.size() == 0 )
        {
            return;
        }
        try
        {
            for ( RunningApp runningApp : runningApps )
            {
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}
