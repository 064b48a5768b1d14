/*
 * Remote home whose no-argument create returns a Jobs bean reference.
 */
package jobs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface JobsHome extends EJBHome {
	Jobs create() throws CreateException, RemoteException;
}
