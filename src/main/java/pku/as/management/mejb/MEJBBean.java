/*
 * Serves remote management calls. queryNames, getAttribute, setAttribute and invoke pass straight
 * to the MBean server that ejbCreate fetches from MBServerRetriever, and their JMX exceptions
 * reach the caller unchanged. ManageSecurity maps an operation name onto the security admin
 * singleton and reports SUCCESS or FAILURE; getUsers instead returns a list. Business methods rely
 * on ejbCreate having run, because both fields start null.
 */
package pku.as.management.mejb;

import java.util.ArrayList;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

import pku.as.kernel.MBServerRetriever;
import pku.as.logger.Log;
import pku.as.security.admin.SecurityAdmin;
import pku.as.security.admin.SecurityAdminImpl;

/**
 * The stateless session bean behind Management: the MBean calls go to the server's MBean
 * server, ManageSecurity to the security admin.
 */
public class MEJBBean implements SessionBean {
	private static final long serialVersionUID = -1409520446263577429L;

	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";

	private transient MBeanServer m_server;

	private transient Log m_log;

	public void ejbCreate() throws CreateException {
		m_server = MBServerRetriever.getMBeanServer();
		m_log = new Log("MEJB");
	}

	public Set queryNames(ObjectName name, QueryExp query) {
		return m_server.queryNames(name, query);
	}

	public Object getAttribute(ObjectName name, String attribute)
	throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException {
		return m_server.getAttribute(name, attribute);
	}

	public void setAttribute(ObjectName name, Attribute attribute)
	throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException,
	ReflectionException {
		m_server.setAttribute(name, attribute);
	}

	public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
	throws InstanceNotFoundException, MBeanException, ReflectionException {
		return m_server.invoke(name, operation, params, signature);
	}

	public Object ManageSecurity(String operation, Object arg1, Object arg2, Object arg3) {
		try {
			SecurityAdmin admin = SecurityAdminImpl.getInstance();
			// Casts happen inside the try, so a non-String user name fails with ClassCastException
			// and yields FAILURE, like any admin exception. For example, deleteUser with arg1
			// "guest" returns SUCCESS if the admin call returns normally. getUsers returns a new
			// ArrayList of the admin's users instead of SUCCESS.
			if ("login".equals(operation))
				admin.login((String) arg1, arg2);
			else if ("logout".equals(operation))
				admin.logout();
			else if ("getUsers".equals(operation))
				return new ArrayList(admin.getUsers());
			else if ("addUser".equals(operation))
				admin.addUser((String) arg1, arg2);
			else if ("deleteUser".equals(operation))
				admin.deleteUser((String) arg1);
			else if ("editPassword".equals(operation))
				admin.updateUser((String) arg1, arg2, arg3);
			else {
				// An unrecognized name, null included, is logged as an error and fails without
				// calling any admin operation.
				m_log.error("ManageSecurity: unknown operation " + operation);
				return FAILURE;
			}
			return SUCCESS;
		} catch (Exception e) {
			// The failure is logged at info level only; the caller sees just FAILURE, not the
			// exception.
			m_log.info("ManageSecurity " + operation + ": " + e.toString());
			return FAILURE;
		}
	}

	/**
	 * The bean holds no context, so the lifecycle callbacks have nothing to do.
	 */
	public void setSessionContext(SessionContext ctx) {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
