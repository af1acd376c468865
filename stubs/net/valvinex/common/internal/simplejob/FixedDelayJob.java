package net.valvinex.common.internal.simplejob;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the maker's simple job: a task kept under a key that runs when due (next run time
 * in the file "simplejob") and is skipped before then. scheduleNext() sets the next run to now
 * plus the delay in days.
 */
public abstract class FixedDelayJob {

    private final SharedPreferences store;
    private final String key;
    private final int delayDays;

    public FixedDelayJob(Context context, String key, int delayDays) {
        this.store = context.getApplicationContext().getSharedPreferences("simplejob", Context.MODE_PRIVATE);
        this.key = key;
        this.delayDays = delayDays;
    }

    public abstract void task();

    public void skip() {
    }

    public void scheduleNext() {
        store.edit().putLong(key, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(delayDays)).apply();
    }

    boolean isDue() {
        return System.currentTimeMillis() >= store.getLong(key, 0L);
    }
}
