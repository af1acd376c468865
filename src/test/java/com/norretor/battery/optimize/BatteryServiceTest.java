/*
 * Tests BatteryService: start schedules one job whose tag is a constant plus the package name, and
 * running that job makes later ACTION_BATTERY_CHANGED broadcasts update the level held in
 * BatteryCacheData. tearDown clears the three singletons so the next test schedules and caches
 * from scratch.
 */
package com.norretor.battery.optimize;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.norretor.battery.optimize.data.BatteryCacheData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // JobManager keeps a static instance holding the scheduled requests, so it is cleared with
        // the other singletons.
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        BatteryService.instance = null;
        BatteryCacheData.instance = null;
    }

    @Test
    public void startSchedulesTheJobAndItsRunCachesBatteryChanges() {
        BatteryService.getInstance().start(app);

        Set<JobRequest> pending = JobManager.instance().getAllJobRequestsForTag("battery_service_tag" + app.getPackageName());
        // Exactly one pending request must exist for the tag, so calling start does not leave
        // duplicates.
        assertEquals(1, pending.size());
        JobRequest request = pending.iterator().next();
        // What the platform job service does when the job is due.
        assertEquals(Job.Result.SUCCESS, new JobProxy.Common(app, new JobCat("test"), request.getJobId())
                .executeJobRequest(request, null));

        // The broadcast is delivered on the main looper, so it is idled before the cache is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        shadowOf(getMainLooper()).idle();
        assertEquals(42, BatteryCacheData.getInstance().getBatteryInfo().level);
    }
}
