/*
 * Keeps a cached battery snapshot current. start registers a job creator with the android-job
 * JobManager and schedules a one-off job to run within 1 to 5 seconds. When the job runs, it
 * registers a receiver for ACTION_BATTERY_CHANGED on the creator's stored context, and each
 * broadcast replaces the BatteryInfo held by BatteryCacheData. The job tag carries the package
 * name so only this creator builds the job.
 */
package com.norretor.battery.optimize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.norretor.battery.optimize.data.BatteryCacheData;
import com.norretor.battery.optimize.provider.BatteryInfo;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

public class BatteryService {

    public static BatteryService instance;
    public static final String TAG = "BatteryService";
    public static final String BATTERY_SERVICE_TAG = "battery_service_tag";

    public static BatteryService getInstance() {
        if (instance == null) {
            instance = new BatteryService();
        }
        return instance;
    }

    private void runJobImmediately(Context context) {
        // The tag joins the constant with the package name and must match the case-insensitive
        // check in create().
        JobRequest.Builder builder = new JobRequest.Builder(BATTERY_SERVICE_TAG + context.getPackageName());

        builder.setExecutionWindow(1_000L, 5_000L);
        // Replaces a pending job with the same tag, so repeated start calls do not stack jobs.
        builder.setUpdateCurrent(true);
        int jobId = builder.build().schedule();
        Log.i(TAG, "runJobImmediately: jobId=" + jobId);
    }

    public void start(Context context) {
        // The creator is added before scheduling so it exists when the job comes to run.
        JobManager.create(context).addJobCreator(new DischargeJobCreator(context));
        runJobImmediately(context);
        Log.i(TAG, "start");
    }

    public class DischargeJobCreator implements JobCreator {

        public Context context;
        /**
         * One receiver instance serves both register and unregister, which need the same object.
         */
        public BatteryChangedReceiver batteryChangedReceiver = new BatteryChangedReceiver();

        private DischargeJobCreator(Context context) {
            this.context = context;
        }

        @Override
        public Job create(String tag) {
            if (tag.equalsIgnoreCase(BATTERY_SERVICE_TAG + context.getPackageName())) {
                return new DischargeChangeJob();
            }
            // Returning null for other tags leaves them to any other registered creator.
            return null;
        }

        public class DischargeChangeJob extends Job {

            private DischargeChangeJob() {
            }

            @Override
            public Result onRunJob(Params params) {
                Log.i(TAG, "onRunJob: ");
                // The registration outlives the job returning SUCCESS; because this broadcast is
                // sticky, the current state arrives right after registering.
                context.registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                return Result.SUCCESS;
            }

            @Override
            public void onCancel() {
                super.onCancel();
                // Unregistering a receiver that was never registered throws, for example when the
                // job is cancelled before it runs, so the error is caught.
                try {
                    context.unregisterReceiver(batteryChangedReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class BatteryChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BatteryCacheData.getInstance().setBatteryInfo(new BatteryInfo(intent));
        }
    }
}
