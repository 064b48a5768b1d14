/*
 * Remote home whose no-argument create returns a Guarded bean reference.
 */
package guarded;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GuardedHome extends EJBHome {
	Guarded create() throws CreateException, RemoteException;
}
