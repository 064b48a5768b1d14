/*
 * JMX view of the JDBC resource: its data source names.
 */
package pku.as.management.j2ee;

public interface JDBCResourceMBean extends J2EEManagedObjectMBean {
	public String[] getJdbcDataSources();
}
