/*
 * JMX view of a driver: the class name it is named by.
 */
package pku.as.management.j2ee;

public interface JDBCDriverMBean extends J2EEManagedObjectMBean {
	public String getDriverClassName();
}
