package pku.as.management.mejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of the management EJB, bound at mgmt/MEJB.
 */
public interface ManagementHome extends EJBHome {
	/**
	 * Each call creates a new MEJB session.
	 */
	public Management create() throws CreateException, RemoteException;
}
