package pku.as.utility;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The server-wide executor for request handlers and JMS server sessions.
 * Unbounded: a handler may wait on a nested call that needs another thread,
 * so a bounded pool could deadlock. Idle threads end after a minute.
 */
public class ThreadExecutorFactory
{
    private static final ExecutorService defaultExecutor = Executors.newCachedThreadPool(new ThreadFactory()
    {
        // Guarded by the synchronized newThread, so threads are numbered 1, 2, 3 and so on without
        // repeats.
        private int count = 0;

        public synchronized Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "PKUAS-Worker-" + (++count));
            // Daemon threads do not keep the JVM running at shutdown.
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadExecutorFactory()
    {
    }

    public static Executor getDefaultExecutor()
    {
        return defaultExecutor;
    }
}
