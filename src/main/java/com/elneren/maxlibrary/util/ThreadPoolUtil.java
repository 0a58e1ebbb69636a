/*
 * Runs background tasks on one static ThreadPoolExecutor, built when the class loads and shared by
 * every caller of executeTask.
 */
package com.elneren.maxlibrary.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {
    private static int corePoolSize = 5; //线程池维护线程的最少数量
    private static int maxPoolSize = 100; //线程池维护线程的最大数量
    /**
     * Passed with TimeUnit.SECONDS, so threads above the core count may sit idle up to 10000
     * seconds before they end.
     */
    private static int keepAliveTime = 10000; //线程池维护线程所允许的空闲时间，秒
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            // The counter starts at 0, so thread names end in 0, 1, 2 and so on, in creation
            // order.
            return new Thread(runnable, "myThreadPool thread:" + threadCounter.getAndIncrement());
        }
    };
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                                                                        keepAliveTime, TimeUnit.SECONDS,
                                                                        workQueue, threadFactory);

    public static void executeTask(Runnable runnable) {
        // The first 5 tasks each start a core thread, and the next ones wait in the 10-slot queue.
        // Extra threads, up to 100, are added only once that queue is full. With 100 threads busy
        // and 10 tasks queued, execute throws RejectedExecutionException under the default policy.
        executor.execute(runnable);
    }
}
