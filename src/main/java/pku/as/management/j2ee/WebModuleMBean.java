/*
 * JMX view of a web module: the names of its JVMs.
 */
package pku.as.management.j2ee;

public interface WebModuleMBean extends J2EEManagedObjectMBean {
	public String[] getJavaVMs();
}
