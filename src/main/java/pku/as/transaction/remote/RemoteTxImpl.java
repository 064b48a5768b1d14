/*
 * Server-side RemoteTx that lets a remote client drive transactions by Xid. createTransaction
 * begins a transaction on the TxFactory manager, takes its Xid and suspends it. Later calls find
 * it again through TxFactory.getTransactionByGlobalId to commit, roll back, query or mark it.
 * Commit, rollback and setRollbackOnly raise RemoteException on failure. createTransaction,
 * getTxStatus and setTxTransactionTimeout instead log and return a fallback.
 */
package pku.as.transaction.remote;

import java.rmi.RemoteException;
import java.util.Date;

import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.Xid;

import pku.as.logger.Log;
import pku.as.tx.TxFactory;

public class RemoteTxImpl implements RemoteTx{

    private Object m_oid;
    /**
     * Static counter shared by all instances; each new object id takes the current value and
     * advances it.
     */
    private static int seed = 0;
    private Log m_logger= new Log("RemoteTxImpl");


    public RemoteTxImpl(){
        m_oid = genObjectId();
    }

    public static RemoteTxImpl getInstance(){
        return new RemoteTxImpl();
    }

    /**
     * The counter is joined to the current Date's hash, e.g. seed 3 and a hash of -170 give
     * "3_-170", leaving seed at 4.
     */
    private Object genObjectId(){
        int date = (new Date ()).hashCode ();
        return new StringBuffer().append (String.valueOf (seed++))
            .append ("_")
            .append (String.valueOf (date))
            .toString ();
    }

    public Object getObjectId(){
        return m_oid;
    }

    /**
     * Nothing per instance to release.
     */
    public void removeInstance() throws RemoteException{
    }

    /**
     * Returns null when begin or the manager fails, since those exceptions are logged rather than
     * thrown. If suspend fails after the Xid is taken, that Xid is still returned.
     */
    public Xid createTransaction()
        throws RemoteException{
        Xid txId = null;
        try{

            TransactionManager tm = TxFactory.getTransactionManager();


            tm.begin();

            Transaction curr = tm.getTransaction();
            // The Xid is the client's only handle; every later call looks the transaction up by
            // it.
            txId = TxFactory.getXidByTransactionImpl(curr);
            // the client names the transaction by its Xid; free this worker thread for other calls
            tm.suspend();


        }catch (NotSupportedException ex){
            ex.printStackTrace();
            m_logger.error ("RemoteTxImplaaa: " + ex.getMessage ());
        }

        catch(SystemException e){
            e.printStackTrace();
            m_logger.error ("RemoteTxImplbbb: " + e.getMessage ());
        }

        return txId;

    }

    public void commitTx(Xid txId)
        throws RemoteException{

        try{
            // Any exception here, including a NullPointerException from a null lookup result, is
            // wrapped in RemoteException with the cause kept.
            Transaction  impl= TxFactory.getTransactionByGlobalId(txId);
            impl.commit();
        }
        catch(Exception e){
            m_logger.error ("RemoteTxImpl commit error!");
            throw new RemoteException("RemoteTxImpl commit error", e);
        }
    }

    public void rollbackTx(Xid txId)
        throws RemoteException{
        try{

            Transaction  impl= TxFactory.getTransactionByGlobalId(txId);
            impl.rollback();
        }
        catch(Exception e){
            m_logger.error ("RemoteTxImpl rollback error!");
            throw new RemoteException("RemoteTxImpl rollback error", e);
        }

    }

    public int getTxStatus(Xid txId)
        throws RemoteException{

        // Returned unchanged when the lookup or getStatus fails, so a failed query reads the same
        // as no transaction.
        int status = Status.STATUS_NO_TRANSACTION;

        try{

            Transaction  impl= TxFactory.getTransactionByGlobalId(txId);
            status = impl.getStatus();
        }
        catch(Exception e){
            m_logger.error ("RemoteTxImpl getStatus error!");
        }

        return status;


    }

    public void setTxRollbackOnly(Xid txId)
        throws RemoteException{


        try{

            Transaction  impl= TxFactory.getTransactionByGlobalId(txId);
            impl.setRollbackOnly();

        }
        catch(Exception e){
            m_logger.error ("RemoteTxImpl setRollbackOnly error");
            throw new RemoteException("RemoteTxImpl setRollbackOnly error", e);
        }



    }

    /**
     * Sets the timeout on the shared manager, not on any one Xid; failures are logged and
     * swallowed.
     */
    public void setTxTransactionTimeout(int seconds)
        throws RemoteException{

        try{
            TransactionManager tm = TxFactory.getTransactionManager();
            tm.setTransactionTimeout(seconds);
        }
        catch(Exception e){
            m_logger.error ("RemoteTxImpl setTransactionTimeout error");
        }



    }



}
