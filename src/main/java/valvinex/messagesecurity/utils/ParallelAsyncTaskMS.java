/*
 * Runs doInBackground on a shared thread pool and delivers progress and the final result to
 * callbacks on the main thread. execute marks the task RUNNING, calls onPreExecute on the caller's
 * thread, stores the params in the worker and submits the FutureTask. The worker runs
 * doInBackground and posts the result as message 1 to a handler on the main looper, whose finish
 * calls onPostExecute or onCancelled and then sets FINISHED. If the task is cancelled before the
 * worker starts, the future's done posts null so finish still runs once. A task can be executed
 * only once.
 */
package valvinex.messagesecurity.utils;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ParallelAsyncTaskMS<Params, Progress, Result> {

    public static InternalHandler sHandler;
    public static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors the pool keeps 5 core threads and can grow to 9.
     */
    public static final int CORE_POOL_SIZE = AVAILABLE_PROCESSORS + 1;
    public static final int MAXIMUM_POOL_SIZE = 1 + (AVAILABLE_PROCESSORS) * 2;
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable r) {
            final String name = "ParallelAsyncTask #" + threadNumber.getAndIncrement();
            return new Thread(r, name);
        }
    };
    /**
     * Holds up to 128 waiting tasks. Threads beyond the core count start only when this queue is
     * full, and once it is full with all 9 threads busy, execute throws
     * RejectedExecutionException.
     */
    public static final BlockingQueue<Runnable> BLOCKING_QUEUE = new LinkedBlockingQueue<Runnable>(128);
    /**
     * Shared by every task; the one-argument execute reads whatever executor is set here when it
     * is called.
     */
    public static volatile Executor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, BLOCKING_QUEUE, THREAD_FACTORY);

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    public static Handler getHandler() {
        // The class lock makes concurrent first calls share a single handler instance.
        synchronized (ParallelAsyncTaskMS.class) {
            if (sHandler == null) {
                sHandler = new InternalHandler();
            }
            return sHandler;
        }
    }

    public static class InternalHandler extends Handler {

        public InternalHandler() {
            // Bound to the main looper, so finish and onProgressUpdate run on the main thread
            // whatever thread creates the handler.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            final AsyncTaskResult<?> result = (AsyncTaskResult<?>) msg.obj;
            switch (msg.what) {
                // Message 1 is posted by postResult with a single-element data array.
                case 1:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                // Message 2 passes the whole data array to onProgressUpdate as progress values.
                case 2:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    public final ParallelAsyncTaskMS<Params, Progress, Result> execute(Params... params) {
        return execute(executor, params);
    }

    public final Status getStatus() {
        return status;
    }

    public abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        public Params[] params;

        private WorkerCallable() {
        }
    }

    public static class AsyncTaskResult<Data> {
        public final ParallelAsyncTaskMS task;
        public final Data[] data;

        public AsyncTaskResult(final ParallelAsyncTaskMS task, final Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public void onPostExecute(Result result) {
    }

    public void onCancelled() {
    }
    /**
     * Set by cancel and read by finish on the main thread to choose between onCancelled and
     * onPostExecute.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Marks that the worker has started, so done does not post a second result after call has
     * posted its own.
     */
    public final AtomicBoolean taskInvoked = new AtomicBoolean();

    public final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public Result call() {
            // Set before doInBackground so a cancel arriving while it runs leaves the posting to
            // call rather than done.
            taskInvoked.set(true);
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Result result = doInBackground(params);
            Binder.flushPendingCommands();

            return postResult(result);
        }
    };

    public final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        public void done() {
            try {
                postResultIfNotInvoked(get());
            } catch (InterruptedException e) {
                Log.w("ParallelAsyncTask", e);
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occurred while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                postResultIfNotInvoked(null);
            }
        }
    };

    /**
     * Example: cancel before the pool runs the worker leaves taskInvoked false, so null is posted
     * and finish calls onCancelled(null).
     */
    public void postResultIfNotInvoked(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    public Result postResult(Result result) {
        // Wraps this task and its result; the handler unpacks both and calls finish on the main
        // thread.
        getHandler().obtainMessage(1, new AsyncTaskResult<Result>(this, result)).sendToTarget();
        return result;
    }

    public volatile Status status = Status.PENDING;

    public void finish(Result result) {
        // Cancellation wins even when doInBackground finished normally, so onPostExecute is
        // skipped for a cancelled task.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before future.cancel, so a result posted afterwards reaches onCancelled.
        // The flag stays set even when future.cancel returns false because the future had already
        // completed.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public void onCancelled(Result result) {
        onCancelled();
    }

    public final ParallelAsyncTaskMS<Params, Progress, Result> execute(Executor exec, Params... params) {
        // Only a PENDING task may start; both RUNNING and FINISHED reject a second call.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        status = Status.RUNNING;
        onPreExecute();

        // Params are stored before submission so the pool thread sees them when call runs.
        worker.params = params;
        exec.execute(future);

        return this;
    }
}
