package dotc.phoneboost.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

    private static ExecutorService getExecutor() {
        return ExecutorHolder.executor;
    }

    /**
     * The holder class defers creating the pool until the first execute call, and class
     * initialization creates it only once.
     */
    private static class ExecutorHolder {
        /**
         * A SynchronousQueue holds no tasks. Each task goes to an idle thread or to a new one, up
         * to 64 threads, and beyond that execute throws RejectedExecutionException. Idle threads
         * above the core count stop after 2 seconds.
         */
        private static ExecutorService executor = new ThreadPoolExecutor(Runtime
                .getRuntime().availableProcessors(), 64, 2,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    public static final void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

}
