/*
 * JMX view of the JVM: Java version, vendor and host node.
 */
package pku.as.management.j2ee;

public interface JVMMBean extends J2EEManagedObjectMBean {
	public String getJavaVersion();

	public String getJavaVendor();

	public String getNode();
}
