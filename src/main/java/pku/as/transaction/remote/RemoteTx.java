package pku.as.transaction.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.transaction.xa.Xid;

/**
 * Remote interface of a client-demarcated transaction session. The Xid returned by
 * createTransaction names the transaction in every later call.
 */
public interface RemoteTx extends Remote {
	/**
	 * Returns null when the server could not begin a transaction.
	 */
	public Xid createTransaction() throws RemoteException;
	public void commitTx(Xid txId) throws RemoteException;
	public void rollbackTx(Xid txId) throws RemoteException;
	/**
	 * Values are javax.transaction.Status codes; a failed lookup reports STATUS_NO_TRANSACTION.
	 */
	public int getTxStatus(Xid txId) throws RemoteException;
	public void setTxRollbackOnly(Xid txId) throws RemoteException;
	/**
	 * Applies to the server's transaction manager, not to one Xid.
	 */
	public void setTxTransactionTimeout(int seconds) throws RemoteException;
	public void removeInstance() throws RemoteException;
}
