package pku.as.management.mejb;

import java.rmi.RemoteException;
import java.util.Set;

import javax.ejb.EJBObject;
import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * The management EJB (MEJB): the server's MBeans and its users, for the management console.
 */
public interface Management extends EJBObject {
	/**
	 * Remote interface: every call can also fail with RemoteException.
	 */
	public Set queryNames(ObjectName name, QueryExp query) throws RemoteException;

	public Object getAttribute(ObjectName name, String attribute)
	throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, RemoteException;

	public void setAttribute(ObjectName name, Attribute attribute)
	throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException,
	ReflectionException, RemoteException;

	/**
	 * The signature array names the parameter types of params, one entry per parameter.
	 */
	public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
	throws InstanceNotFoundException, MBeanException, ReflectionException, RemoteException;

	/**
	 * User administration. Operations: login(user, password), logout(), getUsers() (an ArrayList
	 * of user names), addUser(user, password), deleteUser(user), editPassword(user, old, new).
	 * @return "success" or "failure"; getUsers the list, or "failure"
	 */
	public Object ManageSecurity(String operation, Object arg1, Object arg2, Object arg3) throws RemoteException;
}
