/*
 * Abstract managed object that holds the descriptive data of one deployed bean: its names, JNDI
 * names, interface and class names, and its reference and method-mapping tables. Subclasses hand
 * their j2eeType and name to J2EEManagedObject. Every field starts null and changes only through
 * its setter.
 */
package pku.as.management.j2ee;

import java.util.HashMap;

/**
 * Base of the four kinds of bean.
 */
public abstract class EJB extends J2EEManagedObject implements EJBMBean {
	private String m_ejbName;
	private String m_jndiName;
	/**
	 * Kept apart from m_jndiName and set on its own, so a bean may have either JNDI name without
	 * the other.
	 */
	private String m_localJndiName;
	private String m_home;
	private String m_remote;
	private String m_localHome;
	private String m_local;
	private String m_ejbClass;
	/**
	 * These maps are stored and returned as the same objects, not copied, so a caller's later
	 * changes show through the getters.
	 */
	private HashMap m_ejbRef;
	private HashMap m_ejbLocalRef;
	private HashMap m_methodMapping;

	/**
	 * Protected, so only subclasses can create one, each passing its own j2eeType.
	 */
	protected EJB(String j2eeType, String name) {
		super(j2eeType, name);
	}

	public String getEJBName() {
		return m_ejbName;
	}

	public void setEJBName(String name) {
		m_ejbName = name;
	}

	public String getJNDIName() {
		return m_jndiName;
	}

	public void setJNDIName(String name) {
		m_jndiName = name;
	}

	public String getLocalJNDIName() {
		return m_localJndiName;
	}

	public void setLocalJNDIName(String name) {
		m_localJndiName = name;
	}

	public String getHomeInterface() {
		return m_home;
	}

	public void setHomeInterface(String name) {
		m_home = name;
	}

	public String getRemoteInterface() {
		return m_remote;
	}

	public void setRemoteInterface(String name) {
		m_remote = name;
	}

	public String getLocalHome() {
		return m_localHome;
	}

	public void setLocalHome(String name) {
		m_localHome = name;
	}

	public String getLocal() {
		return m_local;
	}

	public void setLocal(String name) {
		m_local = name;
	}

	public String getEJBClass() {
		return m_ejbClass;
	}

	public void setEJBClass(String name) {
		m_ejbClass = name;
	}

	public HashMap getEJBRef() {
		return m_ejbRef;
	}

	public void setEJBRef(HashMap refs) {
		m_ejbRef = refs;
	}

	public HashMap getEJBLocalRef() {
		return m_ejbLocalRef;
	}

	public void setEJBLocalRef(HashMap refs) {
		m_ejbLocalRef = refs;
	}

	public HashMap getMethodMapping() {
		return m_methodMapping;
	}

	public void setMethodMapping(HashMap mapping) {
		m_methodMapping = mapping;
	}
}
