/*
 * Remote interface a client uses to insert a row, force a failure or send a queued text.
 */
package jobs;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Jobs extends EJBObject {
	void insert(String name, boolean rollback) throws RemoteException;

	void fail(String name) throws RemoteException;

	void send(String text) throws RemoteException;
}
