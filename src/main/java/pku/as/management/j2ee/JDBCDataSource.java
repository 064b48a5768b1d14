/*
 * Exposes one pool data source over JMX under its own JSR77 name. Driver class, URL, user,
 * password, capacities and expiration time are not stored here: each getter reads and each setter
 * writes the linked PoolDataSource through the MBean server, so every call sees the service's
 * current value. Only the driver ObjectName is kept locally.
 */
package pku.as.management.j2ee;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * A JDBC data source: stands for one PoolDataSource of the pool manager.
 */
public class JDBCDataSource extends J2EEResource implements JDBCDataSourceMBean {
	private ObjectName m_driver;

	private JDBCDataSource(MBeanServer mbs, String name, String link, String jdbcResource, String server) {
		super("JDBCDataSource", name, server, mbs, toObjectName(link));
		// Added before the factory registers, so the registered name already carries it: name=ds1,
		// resource jdbc and server s1 give ...,name=ds1,J2EEServer=s1,JDBCResource=jdbc.
		addParents("JDBCResource", jdbcResource);
	}

	/**
	 * creates the data source and registers it with the MBean server
	 * @param link the ObjectName of the PoolDataSource
	 */
	public static JDBCDataSource createJDBCDataSource(MBeanServer mbs, String name, String link,
			String jdbcResource, String server) {
		JDBCDataSource dataSource = new JDBCDataSource(mbs, name, link, jdbcResource, server);
		dataSource.register(mbs);
		return dataSource;
	}

	/**
	 * Not in the MBean interface, so only Java callers can set it; JMX sees the driver read-only.
	 */
	public void setJdbcDriver(ObjectName driver) {
		m_driver = driver;
	}

	public ObjectName getJdbcDriver() {
		return m_driver;
	}

	public String getDriverClassName() {
		return (String) getLinked("DriverClassName");
	}

	public void setDriverClassName(String className) {
		setLinked("DriverClassName", className);
	}

	public String getURL() {
		return (String) getLinked("URL");
	}

	public void setURL(String url) {
		setLinked("URL", url);
	}

	public String getUser() {
		return (String) getLinked("User");
	}

	public void setUser(String user) {
		setLinked("User", user);
	}

	public String getPassword() {
		return (String) getLinked("Password");
	}

	public void setPassword(String password) {
		setLinked("Password", password);
	}

	public int getMinCapacity() {
		// toInt accepts any Number the service returns, such as Integer or Long.
		return toInt(getLinked("MinCapacity"));
	}

	public void setMinCapacity(int minCapacity) {
		setLinked("MinCapacity", new Integer(minCapacity));
	}

	public int getMaxCapacity() {
		return toInt(getLinked("MaxCapacity"));
	}

	public void setMaxCapacity(int maxCapacity) {
		setLinked("MaxCapacity", new Integer(maxCapacity));
	}

	public int getExpirationTime() {
		return toInt(getLinked("ExpirationTime"));
	}

	public void setExpirationTime(int seconds) {
		setLinked("ExpirationTime", new Integer(seconds));
	}
}
