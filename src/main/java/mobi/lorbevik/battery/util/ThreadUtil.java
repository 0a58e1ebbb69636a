/*
 * Hands tasks to the main looper, at once or after a delay, or to one shared cached thread pool
 * for background work.
 */
package mobi.lorbevik.battery.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on the main thread or on a background worker. */
public class ThreadUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool creates threads as needed and reuses idle ones, so worker tasks run in
     * parallel with no order among them.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool();

    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void runOnWorker(Runnable task) {
        worker.execute(task);
    }
}
