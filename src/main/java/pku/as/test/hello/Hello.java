/*
 * Remote EJB component interface with one business method mapping a name to a string.
 */
package pku.as.test.hello;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Hello extends EJBObject {
	public String say(String name)
			throws RemoteException;
}
