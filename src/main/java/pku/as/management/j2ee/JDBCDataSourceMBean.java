/*
 * JMX interface of a data source. Every attribute except JdbcDriver is read and written on the
 * linked pool data source. JdbcDriver has no setter here, so JMX clients can only read it.
 */
package pku.as.management.j2ee;

import javax.management.ObjectName;

/**
 * The attributes are those of the pool data source it stands for.
 */
public interface JDBCDataSourceMBean extends J2EEResourceMBean {
	public ObjectName getJdbcDriver();

	public String getDriverClassName();

	public void setDriverClassName(String className);

	public String getURL();

	public void setURL(String url);

	public String getUser();

	public void setUser(String user);

	public String getPassword();

	public void setPassword(String password);

	public int getMinCapacity();

	public void setMinCapacity(int minCapacity);

	public int getMaxCapacity();

	public void setMaxCapacity(int maxCapacity);

	public int getExpirationTime();

	public void setExpirationTime(int seconds);
}
