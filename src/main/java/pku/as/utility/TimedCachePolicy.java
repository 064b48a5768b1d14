package pku.as.utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A cache whose entries expire a fixed lifetime after insertion. The clock
 * advances in steps of the resolution; once started, each step also drops the
 * expired entries.
 */
public class TimedCachePolicy
{
    private final long lifetime;
    private final long resolution;
    private final Map entries;
    /**
     * Written only by the timer and read by callers; volatile so they see the latest step. Until
     * start() it keeps the construction time, so entries never expire.
     */
    private volatile long now = System.currentTimeMillis();
    private Timer timer = null;

    /**
     * @param defaultLifetime lifetime of an entry in seconds
     * @param threadSafe not read: the timer thread of start() shares the map, so it is always
     *        synchronized
     * @param resolution clock step in seconds
     */
    public TimedCachePolicy(int defaultLifetime, boolean threadSafe, int resolution)
    {
        // Seconds become milliseconds, multiplied as long so large values do not overflow int; 30
        // gives 30000.
        this.lifetime = defaultLifetime * 1000L;
        this.resolution = resolution * 1000L;
        this.entries = Collections.synchronizedMap(new HashMap());
    }

    public void start() throws Exception
    {
        timer = new Timer("TimedCachePolicy", true);
        // The first run comes one step after start. A resolution of 0 makes scheduleAtFixedRate
        // throw IllegalArgumentException.
        timer.scheduleAtFixedRate(new TimerTask()
        {
            public void run()
            {
                now = System.currentTimeMillis();
                // Iterating a synchronizedMap view needs the map's own lock.
                synchronized (entries)
                {
                    Iterator it = entries.values().iterator();
                    while (it.hasNext())
                    {
                        if (((Entry) it.next()).expires <= now)
                            it.remove();
                    }
                }
            }
        }, resolution, resolution);
    }

    /**
     * The value, whether expired or not; null when absent.
     */
    public Object peek(Object key)
    {
        Entry entry = (Entry) entries.get(key);
        return entry == null ? null : entry.value;
    }

    /**
     * The value, or null when absent or expired (an expired entry is removed).
     */
    public Object get(Object key)
    {
        Entry entry = (Entry) entries.get(key);
        if (entry == null)
            return null;
        // The same test as the timer uses, so get and the sweep agree on expiry.
        if (entry.expires <= now)
        {
            entries.remove(key);
            return null;
        }
        return entry.value;
    }

    public void insert(Object key, Object value)
    {
        // Expiry is counted from the last clock step, so by wall time an entry lasts within one
        // resolution of lifetime. For example, a lifetime of 60 s with a 10 s step gives between
        // about 50 and 70 s.
        entries.put(key, new Entry(value, now + lifetime));
    }

    public void remove(Object key)
    {
        entries.remove(key);
    }

    private static class Entry
    {
        final Object value;
        final long expires;

        Entry(Object value, long expires)
        {
            this.value = value;
            this.expires = expires;
        }
    }
}
