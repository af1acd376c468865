/*
 * Polls UsageStatsManager for MOVE_TO_FOREGROUND events and keeps the package and class of the
 * last one seen. getTopPackageName and getTopActivityName query before answering, while
 * getCurrentClassName returns the cached class without querying.
 */
package unnamed;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

/**
 * Tells which app and activity are in the foreground, read from the usage events (needs usage
 * access). The last known values stay while no newer event arrives.
 */
public class ForegroundAppMonitor {
    private final UsageStatsManager usageStatsManager;
    /**
     * Wall-clock time of the previous query; 0 before the first.
     */
    private long lastQueryTime;
    private String topPackageName;
    private String topActivityName;

    public ForegroundAppMonitor(Context context) {
        usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    /** Reads the usage events since the last query (at most the last minute). */
    public void update() {
        if (usageStatsManager == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // The first call looks back 60 s; later calls start 1 s before the previous query to catch
        // events logged at the edge, but never more than 60 s back. Example: previous query at
        // 100000, now 103000, so begin = max(99000, 43000) = 99000.
        long begin = lastQueryTime > 0 ? Math.max(lastQueryTime - 1000, now - 60 * 1000) : now - 60 * 1000;
        lastQueryTime = now;
        UsageEvents events;
        try {
            // The end time is exclusive, so now + 1 includes an event stamped exactly now.
            events = usageStatsManager.queryEvents(begin, now + 1);
        } catch (Exception e) {
            // A failed query leaves the previous values in place.
            return;
        }
        if (events == null) {
            return;
        }
        // One Event object is reused and refilled by getNextEvent on each step.
        UsageEvents.Event event = new UsageEvents.Event();
        // The loop keeps the last matching event in the range.
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                topPackageName = event.getPackageName();
                topActivityName = event.getClassName();
            }
        }
    }

    public String getTopPackageName() {
        update();
        return topPackageName;
    }

    public String getTopActivityName() {
        update();
        return topActivityName;
    }

    public String getCurrentClassName() {
        return topActivityName;
    }
}
