package pku.as.management;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import pku.as.logger.Log;

/**
 * The attribute names the management console and the JSR77 manager move between MBeans.
 * For each console service (JTA, JMS, EJBContainer, WebContainer, FileLogger, ConsoleLogger,
 * JDBCDataSource, JavaMailResource) there are the attributes that can be applied to the
 * running MBean and those that can be read from it. conf/manage-config.properties (named by
 * pkuas.manageconf.file) may replace a list with the comma lists SERVICE.appliable and
 * SERVICE.getable.
 */
public class ManagementConstants {
	/**
	 * Built on the first getInstance, so the file is read only then; later edits to it are not
	 * seen.
	 */
	private static ManagementConstants m_instance = null;

	/** the PoolDataSource attributes a JDBCDataSource copies */
	public final String[] JDBCDataSourceAttributes = new String[] { "DriverClassName", "URL", "User",
			"Password", "MinCapacity", "MaxCapacity", "ExpirationTime" };

	/** the transaction service attributes a JTAResource copies */
	public final String[] JTAAttributes = new String[] { "TAPort", "DefaultTimeout" };

	private static final String[] JMS_ATTRIBUTES = new String[] { "JMSServer", "ProviderAgentClass",
			"ConnectionFactory", "QueueConnectionFactory", "TopicConnectionFactory", "QueueList", "TopicList" };

	private HashMap m_appliable = new HashMap();

	private HashMap m_getable = new HashMap();

	private ManagementConstants() {
		// JTA, JMS and JDBCDataSource get the same array twice, so the names that can be applied
		// are also the ones read back.
		put("JTA", JTAAttributes, JTAAttributes);
		put("JMS", JMS_ATTRIBUTES, JMS_ATTRIBUTES);
		// A null getable list means the appliable names can all be read too.
		put("EJBContainer", new String[] { "BeanInterval", "TaskInterval" }, null);
		put("WebContainer", new String[] { "HttpPort", "HttpsPort", "AjpPort", "Debug" }, null);
		put("FileLogger", new String[] { "MaxFileSize", "MaxBackupIndex", "LogName", "Filter" }, null);
		put("ConsoleLogger", new String[] { "Filter" }, null);
		put("JDBCDataSource", JDBCDataSourceAttributes, JDBCDataSourceAttributes);
		// the mail service's password has no getter
		put("JavaMailResource", new String[] { "JNDIName", "User", "Password" }, new String[] { "JNDIName", "User" });
		// Runs after the defaults, so each key in the file replaces that service's built-in list.
		// With the property unset, the defaults stay.
		loadConfig(System.getProperty("pkuas.manageconf.file"));
	}

	public static synchronized ManagementConstants getInstance() {
		if (m_instance == null)
			m_instance = new ManagementConstants();
		return m_instance;
	}

	private void put(String service, String[] appliable, String[] getable) {
		m_appliable.put(service, Arrays.asList(appliable));
		// Arrays.asList gives a fixed-size view; lookup copies it before handing it out.
		m_getable.put(service, Arrays.asList(getable == null ? appliable : getable));
	}

	private void loadConfig(String file) {
		if (file == null)
			return;
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// An unreadable file is logged and every built-in list stays. The whole file is loaded
			// before any list is replaced, so nothing is applied halfway.
			new Log("ManagementConstants").error("Reading " + file + " failed: " + e.toString());
			return;
		}
		java.util.Enumeration names = props.propertyNames();
		while (names.hasMoreElements()) {
			String key = ((String) names.nextElement()).trim();
			HashMap target = null;
			if (key.endsWith(".appliable"))
				target = m_appliable;
			else if (key.endsWith(".getable"))
				target = m_getable;
			if (target == null)
				continue;
			ArrayList list = new ArrayList();
			// Items are split at commas, spaces and tabs. An empty value gives an empty list,
			// which clears that service's names.
			StringTokenizer st = new StringTokenizer(props.getProperty(key), ", \t");
			while (st.hasMoreTokens())
				list.add(st.nextToken());
			// The service is what precedes the last dot: "JMS.getable" -> "JMS". Names not among
			// the defaults are accepted as well.
			target.put(key.substring(0, key.lastIndexOf('.')), list);
		}
	}

	private static ArrayList lookup(HashMap lists, String service) {
		java.util.List list = (java.util.List) lists.get(service);
		// A fresh copy, so callers may change it without touching the table. An unknown service
		// gets an empty list.
		return (list == null) ? new ArrayList() : new ArrayList(list);
	}

	/**
	 * @return the attributes of the service that can be set on the running MBean
	 */
	public ArrayList getAppliableAttributes(String service) {
		return lookup(m_appliable, service);
	}

	/**
	 * @return the attributes of the service that can be read from the running MBean
	 */
	public ArrayList getGetableAttributes(String service) {
		return lookup(m_getable, service);
	}
}
