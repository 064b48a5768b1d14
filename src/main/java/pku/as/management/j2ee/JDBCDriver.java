package pku.as.management.j2ee;

/**
 * A JDBC driver, named by its class; the data sources that use it point to it.
 */
public class JDBCDriver extends J2EEManagedObject implements JDBCDriverMBean {
	private JDBCDriver(String driverClass, String server) {
		// The driver class is the object's name, so both getters return it.
		super("JDBCDriver", driverClass);
		addParents("J2EEServer", server);
	}

	public static JDBCDriver createJDBCDriver(String driverClass, String server) {
		return new JDBCDriver(driverClass, server);
	}

	public String getDriverClassName() {
		return getName();
	}
}
