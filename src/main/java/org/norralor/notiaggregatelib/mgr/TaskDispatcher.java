/*
 * Runs submitted Runnables one at a time, in submission order, on one shared background thread.
 */
package org.norralor.notiaggregatelib.mgr;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务调度器
 */

public class TaskDispatcher {

    /**
     * The holder class delays creating the executors until getExecutor first touches it, and the
     * JVM's class initialization makes that creation thread-safe.
     */
    private static class ExecutorHolder {
        private static ExecutorService primaryExecutor = Executors.newSingleThreadExecutor();
        private static ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();
    }

    private static ExecutorService getExecutor() {
        return ExecutorHolder.primaryExecutor;
    }

    public static void execute(Runnable command) {
        getExecutor().execute(command);
    }
}
