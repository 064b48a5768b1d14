/*
 * Captures a bean's deployment metadata once, at construction: the home and remote interface
 * classes, the entity primary key class, the bean type code and the container's remote home IOR.
 * Because it is Serializable, these values travel with the object instead of being looked up
 * again. getEJBHome rebuilds a home stub from the stored IOR on demand, and the session queries
 * interpret the type code.
 */
package pku.as.application.container;

import java.io.Serializable;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;

import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.proxy.BaseStub;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.EntityAware;

public class BaseEJBMetaDataImpl implements EJBMetaData, Serializable {

	private static final long serialVersionUID = 1736356359065967864L;

	protected Class m_homeInterface;

	protected Class m_remoteInterface;

	/**
	 * Stays null unless the metadata reports an entity bean.
	 */
	protected Class m_primaryKeyClass;

	protected byte m_beanType;

	protected IOR m_ior;

	public BaseEJBMetaDataImpl(Container p_con) {
		BeanDeploymentInfo t_cmd = p_con.getBDI();
		m_homeInterface = t_cmd.getHomeInterface();
		m_remoteInterface = t_cmd.getRemoteInterface();
		if (t_cmd.isEntity()) {
			m_primaryKeyClass = ((EntityAware) t_cmd).getPrimaryKeyClass();
		}
		m_beanType = t_cmd.getEjbType();
		// Copies the container's remote home reference, which is null for beans without a remote
		// home.
		m_ior = p_con.m_remoteReference;
	}

	/**
	 * 
	 * @see javax.ejb.EJBMetaData#getEJBHome()
	 */
	public EJBHome getEJBHome() {
		// Uses the same home-name-plus-"Stub" convention as the context's getEJBHome, but any
		// reflection failure here returns null instead of throwing.
		String t_stubClassName = m_homeInterface.getName() + "Stub";
		BaseStub t_stub;
		try {
			t_stub = (BaseStub) (Class.forName(t_stubClassName, false, Thread
					.currentThread().getContextClassLoader()).newInstance());
			t_stub.narrow(m_ior);
			return (EJBHome) t_stub;
		} catch (ClassNotFoundException e) {
			return null;
		} catch (InstantiationException e1) {
			return null;
		} catch (IllegalAccessException e2) {
			return null;
		}
	}

	/**
	 * 
	 * @see javax.ejb.EJBMetaData#getHomeInterfaceClass()
	 */
	public Class getHomeInterfaceClass() {
		return m_homeInterface;
	}

	/**
	 * 
	 * @see javax.ejb.EJBMetaData#getPrimaryKeyClass()
	 */
	public Class getPrimaryKeyClass() {
		// Session beans get a RuntimeException with no message; for any other non-entity type the
		// field was never set and null is returned.
		if (isSession()) {
			throw new RuntimeException();
		} else {
			return m_primaryKeyClass;
		}
	}

	/**
	 * 
	 * @see javax.ejb.EJBMetaData#getRemoteInterfaceClass()
	 */
	public Class getRemoteInterfaceClass() {
		return m_remoteInterface;
	}

	/**
	 * 
	 * @see javax.ejb.EJBMetaData#isSession()
	 */
	public boolean isSession() {
		// bean types 1 and 0 are the session kinds
		if ((m_beanType == 1)
				|| (m_beanType == 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @see javax.ejb.EJBMetaData#isStatelessSession()
	 */
	public boolean isStatelessSession() {
		// Only code 0 counts as stateless; code 1 is a session bean but not stateless.
		if (m_beanType == 0) {
			return true;
		} else {
			return false;
		}
	}
}
