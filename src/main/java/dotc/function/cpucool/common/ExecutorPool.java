/*
 * Hands out one Pool per class-name key, creating it on first request with core size 1, maximum
 * size 1 and a five-second keep-alive; every later call with the same key returns that same
 * instance.
 */
package dotc.function.cpucool.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorPool {

    public static class Pool {

        private int corePoolSize;
        private int maxPoolSize;
        private long keepAliveSeconds;
        private ThreadPoolExecutor executor;

        public void shutdown() {
            // shutdownNow runs only when an executor has been set and it is either still accepting
            // work or in the middle of terminating.
            if (executor != null && (!executor.isShutdown() || executor.isTerminating())) {
                executor.shutdownNow();
            }
        }

        private Pool(int corePoolSize, int maxPoolSize, long keepAliveSeconds) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveSeconds = keepAliveSeconds;
        }
    }

    private static Object keyedLock = new Object();
    /**
     * The plain HashMap is read and written only inside getPool's block synchronized on keyedLock.
     */
    private static Map<String, Pool> pools = new HashMap<String, Pool>();

    public static Pool getPool(String className) {
        synchronized (keyedLock) {
            Pool pool = pools.get(className);
            if (pool == null) {
                pool = new Pool(1, 1, 5);
                pools.put(className, pool);
            }
            return pool;
        }
    }
}
