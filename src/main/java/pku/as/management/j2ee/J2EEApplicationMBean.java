/*
 * JMX view of an application: its descriptor text and module names.
 */
package pku.as.management.j2ee;

public interface J2EEApplicationMBean extends J2EEManagedObjectMBean {
	public String getDeploymentDescriptor();

	public String[] getModules();
}
