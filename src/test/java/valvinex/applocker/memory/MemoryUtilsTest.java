/*
 * Robolectric tests for MemoryUtils: it must turn the ActivityManager memory figures into
 * megabytes, report storage in bytes, and build a recent-apps list from usage events. Each test
 * stubs the framework through shadows first and only then creates a MemoryUtils, so whatever it
 * reads already sees the stubbed values.
 */
package valvinex.applocker.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoryUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reportsMemoryInMegabytesAndStorageInBytes() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The long literal matters: 4L << 30 is 4,294,967,296 bytes, and 4,294,967,296 / 1,048,576
        // = 4096 MB, the value checked below, while an int 4 << 30 would overflow to 0.
        info.totalMem = 4L << 30;
        // 3L << 29 is 1,610,612,736 bytes, which is 1.5 GiB and so 1536 MB.
        info.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        MemoryUtils memoryUtils = new MemoryUtils(app);
        assertEquals(4096, memoryUtils.getTotalMemory());
        assertEquals(1536, memoryUtils.getAvailableMemory());
        StorageInfo storage = memoryUtils.getStorageInfo();
        assertNotNull(storage);
        // Storage is not stubbed here, so the test checks only that available never exceeds total,
        // not exact byte counts.
        assertTrue(storage.totalBytes >= storage.availableBytes);
    }

    @Test
    public void recentAppsListEachOtherPackageOnce() {
        // The installed package gives the package manager something to resolve, so the returned
        // entry can carry a non-null app name.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.name = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);

        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The chat app appears twice, and this app and the system UI once each; the single
        // expected result shows the duplicate collapsed and the other two packages left out.
        for (String p : new String[] {"com.example.chat", app.getPackageName(), "com.android.systemui", "com.example.chat"}) {
            shadowOf(usage).addEvent(p, now - 1000, UsageEvents.Event.ACTIVITY_RESUMED);
        }
        // This event is 200 seconds old and its package is never installed, and it must not show
        // up; the test does not separate which of the two keeps it out.
        shadowOf(usage).addEvent("com.example.old", now - 200_000, UsageEvents.Event.ACTIVITY_RESUMED);

        List<RunningApp> apps = new MemoryUtils(app).getRecentApps(false);
        assertEquals(1, apps.size());
        assertEquals("com.example.chat", apps.get(0).packageName());
        assertNotNull(apps.get(0).appName());
    }
}
