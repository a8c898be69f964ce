/*
 * Submits work to a given ExecutorService without letting failures escape to the caller. A
 * rejected submission, which happens once the executor is shut down, is logged, and so is any
 * exception from a task. In either case the caller gets null in place of a result or Future.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

class CrashSafeExecutor {

    private final ExecutorService executor;

    public CrashSafeExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    <T> T executeBlocking(Callable<T> task) {
        // On the main thread the wait is capped at four seconds. A timeout lands in the general
        // catch and returns null, while the task keeps running. Other threads wait until the task
        // ends.
        T result = null;
        try {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // Bounded wait when called on the main thread.
                result = executor.submit(task).get(4, TimeUnit.SECONDS);
            } else {
                result = executor.submit(task).get();
            }
        } catch (RejectedExecutionException ex) {
            LogProvider.getLogger().debug("CrashlyticsCore", "Executor is shut down because we're handling a fatal crash.");
        } catch (Exception e) {
            LogProvider.getLogger().error("CrashlyticsCore", "Failed to execute task.", e);
        }
        return result;
    }

    /**
     * The wrapper logs any Exception from the runnable, so the returned Future completes normally.
     * The Future is null only when submission is rejected.
     */
    Future<?> executeSafely(final Runnable runnable) {
        Future<?> toRet = null;
        try {
            toRet = executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        LogProvider.getLogger().error("CrashlyticsCore", "Failed to execute task.", e);
                    }
                }
            });
        } catch (RejectedExecutionException ex) {
            LogProvider.getLogger().debug("CrashlyticsCore", "Executor is shut down because we're handling a fatal crash.");
        }
        return toRet;
    }

    <T> Future<T> submitSafely(final Callable<T> task) {
        // A task that throws yields a Future whose value is null, so callers cannot tell a failure
        // from a null result through get().
        Future<T> toRet = null;
        try {
            toRet = executor.submit(new Callable<T>() {
                @Override
                public T call() {
                    T result = null;
                    try {
                        result = task.call();
                    } catch (Exception e) {
                        LogProvider.getLogger().error("CrashlyticsCore", "Failed to execute task.", e);
                    }
                    return result;
                }
            });
        } catch (RejectedExecutionException ex) {
            LogProvider.getLogger().debug("CrashlyticsCore", "Executor is shut down because we're handling a fatal crash.");
        }
        return toRet;
    }
}
