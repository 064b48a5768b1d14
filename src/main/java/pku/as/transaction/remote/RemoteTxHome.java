/*
 * Remote home through which clients open a RemoteTx session and release one by passing it back.
 */
package pku.as.transaction.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface RemoteTxHome extends Remote{
	public RemoteTx createSession() throws RemoteException,CreateException;
	public void removeSession(Object object) throws RemoteException;
}
