package pku.as.datasvc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sql.XAConnection;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import pku.as.datasvc.jta.XADataSourceImpl;
import pku.as.logger.Log;
import pku.as.tx.TxFactory;

/**
 * This class provide a connection pool. It provides a mechanism to bind
 * jdbc connection and transaction together.
 */
public class Pool {
    private Log m_logger = new Log("DBCP");
    private TransactionManager tm = null;
    /** List of free PoolItems */
    private List freeList = new LinkedList();

    /** count of connections used outside a transaction */
    private int htcount = 0;

    /** transaction -> PoolItem (or a placeholder while waiting) */
    private Map tx2item = new HashMap();

    /** XAConnection -> PoolItem */
    private Map xac2item = new HashMap();

    /**
     * Stored in milliseconds by setConnMaxAge; PoolItem adds it to the creation time to get
     * lMaxAgeMillis.
     */
    long jdbcConnMaxAge;
    /**
     * Zero or below skips all checks on a free connection, 1 checks isClosed, above 1 also runs
     * jdbcTestStmt.
     */
    int jdbcConnCheckLevel;
    String jdbcTestStmt;

    /** size of the pool */
    private int minConPool;
    private int maxConPool = Integer.MAX_VALUE;
    private boolean configured = false;
    /**
     * While true, freeItem drops released connections instead of returning them to freeList,
     * shrinking the pool toward maxConPoolUpdate.
     */
    private boolean toDecreaseMax = false;
    private int nbToDecrease;
    private int maxConPoolUpdate;

    private PoolDataSource pds;
    private XADataSourceImpl xads;

    /**
     * The transaction manager is fetched once here; closeConnection uses it to find the current
     * transaction for delisting.
     */
    public Pool(PoolDataSource pds, XADataSourceImpl xads) throws Exception {
        this.pds = pds;
        this.xads = xads;

        tm = TxFactory.getTransactionManager();
    }


    protected int setConnCheckLevel(int jdbcConnCheckLevel) {
        this.jdbcConnCheckLevel = jdbcConnCheckLevel;
        return this.jdbcConnCheckLevel;
    }


    protected long setConnMaxAge(long jdbcConnMaxAge) {
        // Seconds in, milliseconds stored: 30 becomes 30000. The returned value is the unconverted
        // argument.
        this.jdbcConnMaxAge = jdbcConnMaxAge * 1000;
        return jdbcConnMaxAge;
    }


    protected String setTestStatement(
            String jdbcTestStmt
    ) {
        this.jdbcTestStmt = jdbcTestStmt;
        return this.jdbcTestStmt;
    }


    /**
     * Opens minConPool connections eagerly. It must run after setConnMaxAge, because each item
     * computes its age limit from jdbcConnMaxAge at creation. A null XAConnection is skipped, so
     * the pool can start with fewer than minConPool connections.
     */
    protected int setMinConnPool(int minConPool)
            throws SQLException {
        this.minConPool = minConPool;

        if (minConPool > 0) {
            for (int i = 0; i < minConPool; i++) {
                XAConnection xac = null;
                xac = xads.getXAConnection();

                if (xac != null) {
                    PoolItem item =
                            new PoolItem(this, xac, jdbcConnMaxAge,
                                    pds.getKeepAliveTime());

                    freeList.add(item);

                    xac2item.put(xac, item);

                    // The data source listens for close and error events, which route back to
                    // closeConnection.
                    xac.addConnectionEventListener(pds);
                }
            }
        }

        return this.minConPool;
    }


    /**
     * The first call sets the maximum unchecked. Later calls ignore values below zero or below
     * minConPool.
     */
    protected int setMaxConnPool(int maxConPool) {
        if (!configured) {
            this.maxConPool = maxConPool;
            configured = true;
        }
        else if (maxConPool >= 0)
        {
            if (maxConPool >= this.minConPool)
            {
                if (maxConPool == this.maxConPool) {
                    return this.maxConPool;
                }
                else if (maxConPool < this.maxConPool) {
                    // With 10 connections open and a new maximum of 7, the limit is not lowered at
                    // once. nbToDecrease becomes 3, and freeItem discards the next 3 released
                    // connections before applying 7.
                    if (xac2item.size() <= maxConPool) {
                        this.maxConPool = maxConPool;
                    }
                    else {
                        toDecreaseMax = true;
                        nbToDecrease =
                                xac2item.size() -
                                        maxConPool;
                        maxConPoolUpdate = maxConPool;
                    }
                }
                else {
                    // Raising the maximum cancels any pending shrink; nbToDecrease is left stale
                    // but unused until the next shrink sets it.
                    if (toDecreaseMax) {
                        toDecreaseMax = false;
                    }
                    this.maxConPool = maxConPool;
                }
            }

        }

        return this.maxConPool;
    }


    protected int getMaxConnPool() {
        return maxConPool;
    }


    protected int getMinConnPool() {
        return this.minConPool;
    }


    /**
     * return the connection item already bound to the current transaction,
     * otherwise take one from the free list
     *
     * @param tx the current transaction
     * @return reuseable connection item in pool, or null if no connection is
     *         available
     */
    public synchronized PoolItem openConnection(Transaction tx)
            throws SQLException {

        m_logger.debug("All connection count["+xac2item.size()+"]free connection["+freeList.size()+"]");
        PoolItem item = null;
        // A transaction maps to its own PoolItem, or to a plain Object placeholder while another
        // thread is obtaining one. Waiting here keeps one transaction from getting two
        // connections.
        if (tx != null) {
            while (true) {
                Object owner = tx2item.get(tx);
                if (owner == null) {
                    break;
                }
                if (owner instanceof PoolItem) {
                    item = (PoolItem) owner;
                    break;
                }
                // Wait for notification
                try {
                    wait();	//wait for a connection to be freed
                    // A woken waiter whose placeholder was removed means newConnection failed for
                    // this transaction, so the same maximum-size error is reported.
                    if (tx2item.get(tx) == null) {
                        throw new SQLException("The connection pool of " + pds.getDataSourceName() + " datasource has reached the maximum size");
                    }

                } catch (InterruptedException ign) {
                }
            }
        }

        if (item == null) {
            // Take connection from freelist
            while (true) {
                if (freeList.isEmpty()) {
                    if (null != tx) {
                        // Leaves a placeholder so other threads of this transaction wait in the
                        // loop above while the caller goes on to newConnection.
                        tx2item.put(tx, new Object());
                    }
                    return null;
                }
                item = (PoolItem) freeList.remove(0);

                // At check level zero or below, the item is handed out without testing.
                if (jdbcConnCheckLevel <= 0)
                {
                    break;
                }
                try {
                    Connection conn = item.xaConn.getConnection();

                    // A dead connection is destroyed and the next free item is tried. An empty
                    // list then ends in a null return.
                    if (conn.isClosed()) {
                        destroyItem(item);
                        continue;
                    }

                    if (jdbcConnCheckLevel > 1) {
                        Statement stmt = conn.createStatement();

                        stmt.execute(jdbcTestStmt);
                        stmt.close();
                    }

                    break;
                } catch (Exception e) {
                    destroyItem(item);
                }
            }

            // With no transaction the item is counted in htcount; otherwise it is mapped to the
            // transaction and registered so afterCompletion frees it.
            item.tx = tx;
            if (tx == null) {
                htcount++;
            } else {
                tx2item.put(tx, item);
                //register myself with the TX to get callbacks
                try {
                    tx.registerSynchronization(item);
                } catch (RollbackException ex) {
                    // maybe tx is already marked for rollback!
                } catch (SystemException ex) {
                }
            }
        }

        // open == 1, transaction first use the connection.
        // open > 1, transaction will use the connection more than once.
        // The resource is enlisted and autocommit switched off only when open == 1.
        item.open++;


        return item;
    }


    /**
     * get a new connection from pool
     *
     * @param tx the current transaction
     * @return available connection item in pool
     */
    public synchronized PoolItem newConnection(Transaction tx)
            throws SQLException {
        // Wait while pool is full
        while (xac2item.size() >= maxConPool) {
            // The caller's own placeholder is taken out first so openConnection does not wait on
            // it; openConnection puts it back if no free item is found.
            if ((tx != null) && !(tx2item.get(tx) instanceof PoolItem)) {
                tx2item.remove(tx);
            }
            PoolItem item = openConnection(tx);
            if (item != null) {
                notifyAll();
                return item;
            }

            try {
                wait();
            } catch (Exception e) {
            }
        }

        // make a new connection
        if (xac2item.size() < maxConPool) {
            XAConnection xac = null;
            try {
                xac = xads.getXAConnection();
            } finally {
                if ((xac == null) && (tx != null)) {
                    tx2item.remove(tx);
                    notifyAll();
                }
            }
            if (xac == null) {
                throw new SQLException("The connection pool of " + pds.getDataSourceName() + " datasource could not open a connection");
            }
            PoolItem item =
                    new PoolItem(this, xac, jdbcConnMaxAge,
                            pds.getKeepAliveTime());
            // register ConnectionEventListener
            xac.addConnectionEventListener(pds);

            xac2item.put(xac, item);

            item.tx = tx;
            // open == 1, transaction first use the connection.
            // open > 1, transaction will use the connection more than once.
            // The resource is enlisted and autocommit switched off only when open == 1.
            item.open++;

            if (tx == null) {
                htcount++;
            } else {
                // Replaces the placeholder left by openConnection, then wakes threads of the same
                // transaction waiting for it.
                tx2item.remove(tx);
                tx2item.put(tx, item);

                //register myself with the TX to get callbacks
                try {
                    tx.registerSynchronization(item);
                } catch (RollbackException ex) {
                    // maybe tx is already marked for rollback!
                } catch (SystemException ex) {
                }


                // notify all waiting threads
                notifyAll();

            }

            return item;
        } else {
            // Removing the placeholder is what makes waiting threads of this transaction throw.
            if (tx != null) {
                tx2item.remove(tx);

                //inform others that we have modified tx2item
                notifyAll();
            }
            throw new SQLException("The connection pool of " + pds.getDataSourceName() + " datasource has reached the maximum size");
        }
    }


    /**
     * Remove tx->connection item mapping and
     * make connection available for reuse
     *
     * @param tx the current transaction
     */
    public synchronized void freeConnections(Transaction tx) {
        PoolItem item = (PoolItem) tx2item.remove(tx);

        if (item == null) {
            return;
        }

        // An item still opened by the transaction stays out of the free list; it is unbound and
        // counted as used outside a transaction, so its last close frees it.
        item.tx = null;
        if (item.open > 0) {
            htcount++;
            return;
        }

        freeItem(item);
    }


    /**
     * return the pool item which includes the specified xaconn. the minus
     * operation will be executed when the item's open variable is > 1. real
     * close operation will be executed only when the item's open == 1
     *
     * @param xac the specified xa connection
     * @return the item which includes the xac
     */
    public synchronized PoolItem closeConnection(XAConnection xac, int flag) {
        PoolItem item = (PoolItem) xac2item.get(xac);

        if (item == null) {
            return null;
        }

        // A negative count means a close without a matching open; it is clamped to zero and
        // ignored.
        item.open--;
        if (item.open < 0) {
            item.open = 0;
            return null;
        }


        // Outside a transaction one close releases the item fully, whatever its open count.
        if ((item.tx == null) && (item.open > 0)) {
            item.open = 0;
        }

        if (item.tx == null) {
            htcount--;
            freeItem(item);
        }

        Transaction tx = null;
        try {
            tx = tm.getTransaction();
        } catch (SystemException e) {
        }
        // The resource is delisted from the current transaction once its last open handle closes;
        // delist failures are ignored.
        if ((tx != null) && (item.open < 1)) {
            try {
                tx.delistResource(xac.getXAResource(), flag);
            } catch (Exception e) {
            }
        }

        return item;
    }


    /**
     * Make item available
     */
    private void freeItem(PoolItem item) {
        // Guards against adding the same item twice when it is freed by both close and transaction
        // completion.
        if (freeList.contains(item)) {
            return;
        }

        // Restarts the absolute lifetime from the moment of release.
        item.reuse();
        notifyAll();
        if (!toDecreaseMax) {
            freeList.add(item);
        }
        else {
            // Each discarded item counts toward the pending shrink. Once the count reaches zero,
            // the next released item applies the new maximum and is kept. A discarded item is
            // closed and removed from xac2item.
            if (nbToDecrease > 0) {
                nbToDecrease--;
                destroyItem(item);
            }
            else {
                toDecreaseMax = false;
                maxConPool = maxConPoolUpdate;
                freeList.add(item);
            }

        }
    }


    /**
     * Reclaims connections held over their expiration time
     */
    public synchronized void check4MaxAge() {

        boolean isRelease = false;

        int reused = 0;
        int closed = 0;

        for (Iterator iterator = new ArrayList(xac2item.values()).iterator();
             iterator.hasNext();) {
            PoolItem item = (PoolItem) iterator.next();

            if (!((item.tx != null) || (!(item.open > 0)))) {
            }
            // In-use items past their absolute lifetime are closed back to the pool, not
            // destroyed. Items already free are left to the second loop.
            if (item.lMaxAbsoluteClosemillis < System.currentTimeMillis()) {

                if (freeList.contains(item)) {
                    continue;
                }
                closeConnection(item.xaConn,
                        XAResource.TMSUCCESS);
                isRelease = true;

                reused++;
            }
        }

        // destroy expired connections in free list.
        for (int idx = 0; idx < freeList.size(); idx++) {
            PoolItem item = (PoolItem) freeList.get(idx);

            if (item.lMaxAgeMillis >= System.currentTimeMillis()) {
                continue;
            }
            destroyItem(item);
            // destroyItem removed the item from freeList
            idx--;
            isRelease = true;

            closed++;
        }

        m_logger.debug("reused: " + reused);
        m_logger.debug("closed: " + closed);

        if (isRelease) {
            // Wakes threads blocked in newConnection, since capacity may have opened up.
            notifyAll();
        }
    }


    /**
     * close all connections
     */
    public synchronized void closeAllConnections() {
        try {
            // Connections are closed but the maps and free list are kept, so the pool is not
            // reusable afterward.
            Iterator it = xac2item.keySet().iterator();
            while (it.hasNext()) {
                XAConnection xac = (XAConnection) it.next();
                xac.close();
            }

        } catch (SQLException e) {
        }
    }


    private void destroyItem(PoolItem item) {
        xac2item.remove(item.xaConn);

        try {
            item.xaConn.close();
        } catch (SQLException ign) {
        }
        // Nulling xaConn marks the item dead; using it afterward throws NullPointerException.
        item.xaConn = null;

        if (freeList.contains(item)) {
            freeList.remove(item);
        }
    }


    public int getCurrentNumberOfXAConnection() {
        return xac2item.size();
    }
}
