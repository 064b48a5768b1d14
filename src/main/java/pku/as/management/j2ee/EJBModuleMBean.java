/*
 * JMX view of an EJB module: bean and JVM ObjectNames as strings.
 */
package pku.as.management.j2ee;

public interface EJBModuleMBean extends J2EEManagedObjectMBean {
	public String[] getEjbs();

	public String[] getJavaVMs();
}
