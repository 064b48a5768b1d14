/*
 * Guards a ready bean instance with a Semaphore of count 1, or Integer.MAX_VALUE if reentrant, and
 * tracks holders and last access time for idle checks.
 */
package pku.as.application.container;

import pku.as.utility.concurrent.Semaphore;
import pku.as.utility.concurrent.Sync;

public class ReadyKey {
    protected Sync lock = null;
	long lastAccessTime = 0;
	private int holders = 0;

    public ReadyKey(boolean p_isReentrant) {
        long parallel = p_isReentrant ?
                        Integer.MAX_VALUE : 1;
        lock = new Semaphore(parallel);
    }

    public void acquire() throws InterruptedException {
        lock.acquire();
		synchronized (this) {
			holders++;
			lastAccessTime = System.currentTimeMillis();
		}
    }

	/**
	 * Returns true only if the semaphore is free without waiting, holders is zero and idle time
	 * reaches p_interval; the caller then holds the key and must call release.
	 */
	public boolean attemptToPassivate(long p_interval) {
		try {
			if (!lock.attempt(0))
				return false;
			synchronized (this) {
				if (holders == 0 && System.currentTimeMillis() - lastAccessTime >= p_interval) {
					holders++;
					return true;
				}
			}
			lock.release();
		}
		catch (InterruptedException ex) {}  // never throw
		return false;
	}

    public void release() {
		synchronized (this) {
			holders--;
		}
        lock.release();
    }

}
