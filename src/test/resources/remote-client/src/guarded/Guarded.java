package guarded;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote view of GuardedBean. Which roles may call each method is set in the deployment
 * descriptor.
 */
public interface Guarded extends EJBObject {
	/** The caller's name; needs the role manager. */
	String whoAmI() throws RemoteException;

	/** Inserts a row in the caller's transaction; open to every caller. */
	void insert(String name) throws RemoteException;
}
