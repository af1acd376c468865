/*
 * Keeps the lock service running: each time the job fires it records the current time through
 * Prefs, starts LockService, and reports the job done at once.
 */
package valvinex.applocker.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import valvinex.applocker.pref.Prefs;

/**
 * The periodic keep-alive job: starts the lock service again if it was killed.
 */
public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Prefs.syncTime(this, System.currentTimeMillis());
        try {
            Intent intent = new Intent(getApplicationContext(), LockService.class);
            // From Android O a background app may not start a plain service, so the foreground
            // variant is used, and LockService must then call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False tells the scheduler that all work ended in this call, so no jobFinished call
        // follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
