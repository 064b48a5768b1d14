/*
 * JMX view of the domain: its server ObjectNames as strings.
 */
package pku.as.management.j2ee;

public interface J2EEDomainMBean extends J2EEManagedObjectMBean {
	public String[] getServers();
}
