package pku.as.utility.concurrent;

/**
 * A lock or permit source (the util.concurrent Sync interface).
 */
public interface Sync
{
    /**
     * Blocks until the permit is acquired or the thread is interrupted.
     */
    public void acquire() throws InterruptedException;

    /**
     * Waits at most msecs milliseconds (0: not at all).
     * @return whether it was acquired
     */
    public boolean attempt(long msecs) throws InterruptedException;

    public void release();
}
