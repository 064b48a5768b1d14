/*
 * JMX view of a server; resources come back as an ArrayList of ObjectNames, not as strings.
 */
package pku.as.management.j2ee;

import java.util.ArrayList;

public interface J2EEServerMBean extends J2EEManagedObjectMBean {
	public String[] getDeployedObjects();

	public ArrayList getResources();

	public String[] getJavaVMs();

	public String getServerVendor();

	public String getServerVersion();
}
