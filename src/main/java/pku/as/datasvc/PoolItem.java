package pku.as.datasvc;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import pku.as.logger.Log;
import pku.as.tx.api.ResourceManagerEvent;

/**
 *
 * Class includes a xa connection instance and its status.
 *
 */
public class PoolItem implements ResourceManagerEvent, Synchronization {
    /** count of PoolItem object */
    private static int count = 0;

    XAConnection xaConn; // XAConnection instance
    /**
     * Counts handles opened by the current holder; zero means no one is using it.
     */
    int open;     // open variable, >0 means the connection has been used
    Transaction tx; // transaction instance
    private Transaction enlistedInTx;
    long lMaxAgeMillis; // max age time for a non-active connection
    /**
     * Reset on each release by reuse(); check4MaxAge compares it against the current time.
     */
    long lMaxAbsoluteClosemillis; // max live time from when a connection is
                                  // obtained
    private long maxLive;
    private int number; // number of the PoolItem object
    private Pool pool;
    private Log m_logger;

    public PoolItem(
        Pool pool,
        XAConnection xac,
        long maxage,
        long maxlive
    ) {
        this.pool = pool;
        xaConn = xac;	//XAConnection encapsulated in this item
        open = 0;
        lMaxAgeMillis = System.currentTimeMillis() + maxage;
        maxLive = maxlive;
        lMaxAbsoluteClosemillis = System.currentTimeMillis() + maxlive;
        // The static counter is not synchronized, so numbers may repeat under concurrent creation.
        number = count++;
        m_logger = new Log("PoolItem");

    }


    /**
     * This method is called when a PoolItem is released
     */
    public void reuse() {
        lMaxAbsoluteClosemillis = System.currentTimeMillis() + maxLive;
    }


    /**
     * implement ResourceManagerEvent
     */
    public void enlistConnection(Transaction transaction)
        throws SystemException {
        try {
            // Autocommit is switched off before enlisting, so work goes into the transaction.
            xaConn.getConnection().setAutoCommit(false);
            enlistedInTx = transaction;
            transaction.enlistResource(xaConn.getXAResource());
        } catch (RollbackException e) {
            throw new SystemException("Unexpected Rollbac exception: " +
                e.getMessage());
        } catch (SQLException e) {
            throw new SystemException("Unexpected SQL exception: " +
                e.getMessage());
        }
    }

    /**
     * implement Synchronization.beforeCompletion().
     */
    public void beforeCompletion() {
    }

    /**
     * implement Synchronization.afterCompletion() to free connections status
     */
    public void afterCompletion(int status) {
        if (tx == null) {
            m_logger.debug("NO TX!");
        }
        // Falls back to the transaction recorded by enlistConnection once tx has been cleared.
        pool.freeConnections(tx != null ? tx : enlistedInTx);
    }
}
