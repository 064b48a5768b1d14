package pku.as.utility.concurrent;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs commands periodically on one daemon thread (the util.concurrent API).
 */
public class ClockDaemon
{
    /**
     * One thread, so the scheduled commands never run at the same time; a slow command delays the
     * others.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory()
    {
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "PKUAS-ClockDaemon");
            t.setDaemon(true);
            return t;
        }
    });

    public ClockDaemon()
    {
    }

    /**
     * Runs command every period milliseconds, the first time at once when
     * startNow, else after one period.
     * @return the handle for cancel
     */
    public Object executePeriodically(long period, Runnable command, boolean startNow)
    {
        // At fixed rate, a run longer than period delays the next start instead of overlapping it.
        // If command throws, its later runs are cancelled.
        return executor.scheduleAtFixedRate(command, startNow ? 0 : period, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the command of a handle returned by executePeriodically; a run in
     * progress completes.
     */
    public static void cancel(Object taskID)
    {
        ((Future) taskID).cancel(false);
    }
}
