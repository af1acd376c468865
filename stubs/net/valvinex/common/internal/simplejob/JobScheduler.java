package net.valvinex.common.internal.simplejob;

/**
 * Stand-in for the maker's simple job scheduler: schedule() runs the job's task when it is due,
 * otherwise calls its skip().
 */
public final class JobScheduler {

    private final FixedDelayJob job;

    private JobScheduler(FixedDelayJob job) {
        this.job = job;
    }

    public static JobScheduler newJob(FixedDelayJob job) {
        return new JobScheduler(job);
    }

    public void schedule() {
        if (job.isDue()) {
            job.task();
        } else {
            job.skip();
        }
    }
}
