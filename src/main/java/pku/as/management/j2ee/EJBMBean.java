/*
 * Management interface for a bean: its names, JNDI bindings and interface classes come back as
 * strings, its references and method mappings as HashMap values.
 */
package pku.as.management.j2ee;

import java.util.HashMap;

/**
 * What the deployment descriptors say of a bean.
 */
public interface EJBMBean extends J2EEManagedObjectMBean {
	public String getEJBName();

	public String getJNDIName();

	public String getLocalJNDIName();

	public String getHomeInterface();

	public String getRemoteInterface();

	public String getLocalHome();

	public String getLocal();

	public String getEJBClass();

	public HashMap getEJBRef();

	public HashMap getEJBLocalRef();

	public HashMap getMethodMapping();
}
