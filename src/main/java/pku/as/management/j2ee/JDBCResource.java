package pku.as.management.j2ee;

import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The JDBC resource of the server: it groups the data sources of the pool manager.
 */
public class JDBCResource extends J2EEManagedObject implements JDBCResourceMBean {
	private ArrayList m_dataSources = new ArrayList();

	private JDBCResource(String name, String server) {
		super("JDBCResource", name);
		addParents("J2EEServer", server);
	}

	/**
	 * creates the resource and registers it with the MBean server
	 */
	public static JDBCResource createJDBCResource(MBeanServer mbs, String name, String server) {
		JDBCResource resource = new JDBCResource(name, server);
		// Registered after the J2EEServer key is added; a failed registration throws and nothing
		// is returned.
		resource.register(mbs);
		return resource;
	}

	/**
	 * Data sources keep the order added; duplicates are kept.
	 */
	public synchronized void addJdbcDataSource(ObjectName dataSource) {
		m_dataSources.add(dataSource);
	}

	public synchronized String[] getJdbcDataSources() {
		return toStrings(m_dataSources);
	}
}
