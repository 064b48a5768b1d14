/*
 * Remote EJB home interface; clients call create to obtain a Hello remote reference.
 */
package pku.as.test.hello;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface HelloHome extends EJBHome {
	Hello create() throws RemoteException, CreateException;
}
