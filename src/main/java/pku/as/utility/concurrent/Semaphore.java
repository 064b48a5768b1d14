package pku.as.utility.concurrent;

import java.util.concurrent.TimeUnit;

/**
 * A counting semaphore with the util.concurrent API, over java.util.concurrent.
 */
public class Semaphore extends java.util.concurrent.Semaphore implements Sync
{
    /**
     * @param initialPermits permits available at first; more than Integer.MAX_VALUE counts as
     *            Integer.MAX_VALUE
     */
    public Semaphore(long initialPermits)
    {
        // Clamped before the cast, because a value such as 3000000000 would otherwise wrap to a
        // negative int.
        super((int) Math.min(initialPermits, Integer.MAX_VALUE));
    }

    public boolean attempt(long msecs) throws InterruptedException
    {
        return tryAcquire(msecs, TimeUnit.MILLISECONDS);
    }
}
