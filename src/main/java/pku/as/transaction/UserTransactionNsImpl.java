/*
 * Gives client code a JTA UserTransaction that runs each operation either on a local
 * TransactionManager or on a remote transaction session found through JNDI, choosing by isInEJB.
 * begin gets a transaction id and records it on the current thread through TxAssociation. commit,
 * rollback, getStatus and setRollbackOnly read that id back and act on it. One shared instance is
 * reached through getInstance, and the remote session it creates on first use is kept for later
 * calls.
 */
package pku.as.transaction;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.rmi.PortableRemoteObject;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;
import javax.transaction.xa.Xid;

import pku.as.transaction.remote.RemoteTx;
import pku.as.transaction.remote.RemoteTxHome;
import pku.as.tx.TxAssociation;
import pku.as.tx.TxFactory;

/**
 * Thie class is used to control the user transaction.
 */
public class UserTransactionNsImpl implements UserTransaction, Referenceable, Serializable {
    /**
     * Shared by every instance; doInit sets it on first use, and only the local branches read it.
     */
    private static TransactionManager tm = null;
    private static UserTransactionNsImpl singleton = null;
    /**
     * Remote session made by the first successful getRemoteTxProxy call and reused after that; it
     * stays null while lookups keep failing, so each later call tries again.
     */
    private RemoteTx rmTx = null;
    /**
     * Environment for InitialContext; it names the naming factory class and nothing else.
     */
    private Hashtable props = new Hashtable();

    private UserTransactionNsImpl() {
        props.put("java.naming.factory.initial", "pku.as.naming.SmartCtxFactory");
    }

    /**
     * The first call creates the instance and every later call returns that same object; the
     * private constructor leaves this as the only way to get one.
     */
    public static UserTransaction getInstance() {
        if (singleton == null) {
            singleton = new UserTransactionNsImpl();
        }
        return singleton;
    }

    /**
     * Returns false here, so every operation below takes its remote branch.
     */
    public boolean isInEJB() {
        return false;
    }

    public void doInit() {
        if (tm == null) {
            tm = TxFactory.getTransactionManager();
        }
    }

    /**
     * Gets a new transaction id, from the local manager or from the remote session, and makes it
     * the thread's current user and global id; remote failures come out as SystemException.
     */
    public void begin() throws NotSupportedException, SystemException {
        Xid txId = null;

        if (isInEJB()) {
            doInit();
            tm.begin();
            txId = TxFactory.getXidByTransactionImpl(tm.getTransaction());
        } else {
            try {
                RemoteTx rmTx = getRemoteTxProxy();
                txId = rmTx.createTransaction();
            } catch (Exception ex) {
                throw systemException(ex);
            }
        }
        // When no id comes back, the thread's association stays as it was, so a later commit works
        // on whatever id was current before.
        if (txId != null) {

            // Each push saves the previous value before the set, and commit or rollback later
            // restore it; with begin called twice, the second commit returns the thread to the
            // first id.
            TxAssociation.pushUserTransactionID();
            TxAssociation.setUserID(txId);
            TxAssociation.pushCurrentXid();
            TxAssociation.setXid(txId);

        }
    }

    /**
     * Looks up the remote home, narrows it to RemoteTxHome and asks it for a session; any failure,
     * a naming error included, is rethrown as SystemException.
     */
    public RemoteTx getRemoteTxProxy() throws SystemException {
        if (rmTx == null) {
            try {
                InitialContext ctx = new InitialContext(props);
                final Object obj = ctx.lookup("java:comp/env/cos/JTAUserTransaction");
                // narrow needs a Class object for the target type; loadClass runs only while
                // classRemoteTxHome is null, and its result is kept there for later calls.
                final RemoteTxHome rmTxHome = (RemoteTxHome) PortableRemoteObject.narrow(obj,
                                                                                         classRemoteTxHome == null ?
                                                                                         (classRemoteTxHome = loadClass(
                        "pku.as.transaction.remote.RemoteTxHome"))
                                                                                                         :
                                                                                         classRemoteTxHome);
                rmTx = rmTxHome.createSession();
            } catch (Exception ex) {
                throw systemException(ex);
            }
        }
        return rmTx;
    }

    public void commit() throws RollbackException, HeuristicMixedException,
            HeuristicRollbackException, SecurityException, IllegalStateException, SystemException {
        // The id that begin stored on this thread; it picks the transaction to finish.
        Xid txId = TxAssociation.getUserID();
        // The thread leaves the transaction whether or not its completion succeeds.
        try {
            if (isInEJB()) {
                doInit();
                Transaction transaction = TxFactory.getTransactionByGlobalId(txId);
                if (transaction != null) {
                    transaction.commit();
                }
            } else {
                try {
                    RemoteTx rmTx = getRemoteTxProxy();
                    rmTx.commitTx(txId);
                } catch (RemoteException e) {
                    throw systemException(e);
                }
            }
        } finally {
            // These two calls undo the two pushes in begin, putting back the ids that were current
            // before it.
            TxAssociation.resumeUserTransactionID();
            TxAssociation.resumeCurrentGlobalID();
        }
    }

    /**
     * Unlike commit and rollback, this leaves the thread's association in place; the local branch
     * returns 0 when no transaction matches the id.
     */
    public int getStatus() throws SystemException {
        Xid txId = TxAssociation.getUserID();
        if (isInEJB()) {
            doInit();
            Transaction transaction = TxFactory.getTransactionByGlobalId(txId);
            if (transaction != null) {
                return transaction.getStatus();
            } else {
                return 0;
            }
        } else {
            int status = 0;
            try {
                RemoteTx rmTx = getRemoteTxProxy();
                status = rmTx.getTxStatus(txId);
            } catch (RemoteException e) {
                throw systemException(e);
            }
            return status;
        }
    }

    /**
     * Mirrors commit: it ends the transaction named by the thread's user id, then restores the
     * saved ids in finally.
     */
    public void rollback() throws IllegalStateException, SecurityException, SystemException {
        Xid txId = TxAssociation.getUserID();
        // The thread leaves the transaction whether or not its completion succeeds.
        try {
            if (isInEJB()) {
                doInit();
                Transaction transaction = TxFactory.getTransactionByGlobalId(txId);
                if (transaction != null) {
                    transaction.rollback();
                }
            } else {
                try {
                    RemoteTx rmTx = getRemoteTxProxy();
                    rmTx.rollbackTx(txId);
                } catch (RemoteException e) {
                    throw systemException(e);
                }
            }
        } finally {
            TxAssociation.resumeUserTransactionID();
            TxAssociation.resumeCurrentGlobalID();
        }
    }

    /**
     * Only marks the transaction; the thread stays associated with it until commit or rollback.
     */
    public void setRollbackOnly() throws IllegalStateException, SystemException {
        Xid txId = TxAssociation.getUserID();
        if (isInEJB()) {
            doInit();
            Transaction transaction = TxFactory.getTransactionByGlobalId(txId);
            if (transaction != null) {
                transaction.setRollbackOnly();
            }
        } else {
            try {
                RemoteTx rmTx = getRemoteTxProxy();
                rmTx.setTxRollbackOnly(txId);
            } catch (RemoteException e) {
                throw systemException(e);
            }
        }
    }

    /**
     * No transaction id is passed, so the value goes to the manager or the remote session as a
     * whole, not to the thread's current transaction.
     */
    public void setTransactionTimeout(int seconds) throws SystemException {
        if (isInEJB()) {
            doInit();
            tm.setTransactionTimeout(seconds);
        } else {
            try {
                RemoteTx rmTx = getRemoteTxProxy();
                rmTx.setTxTransactionTimeout(seconds);
            } catch (RemoteException e) {
                throw systemException(e);
            }
        }
    }

    /**
     * The reference carries this class's name, no factory class name, and one string address of
     * type UserTransactionNs.
     */
    public Reference getReference() throws NamingException {

        Reference reference = new Reference(this.getClass().getName(), null);

        reference.add(new StringRefAddr("UserTransactionNs", "UserTransactionNsImpl"));
        return reference;

    }

    /**
     * Filled on first use by getRemoteTxProxy, then reused.
     */
    static Class classRemoteTxHome;
    /**
     * A missing class becomes a NoClassDefFoundError that keeps the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String className) {
        try { return Class.forName(className); }
        catch(ClassNotFoundException e)
        { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
    }

    /**
     * The message is the cause's toString, or "null" when the cause is null, and the cause stays
     * attached for stack traces.
     */
    private static SystemException systemException(Exception cause) {
        SystemException se = new SystemException(String.valueOf(cause));
        se.initCause(cause);
        return se;
    }
}
