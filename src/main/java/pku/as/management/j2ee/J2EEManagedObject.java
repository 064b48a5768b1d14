package pku.as.management.j2ee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import pku.as.kernel.ServiceBase;

/**
 * Base of the JSR77 managed objects. The ObjectName is
 * SingleDomain:j2eeType=TYPE,name=NAME followed by the parent keys (J2EEServer=...,
 * J2EEApplication=..., ...).
 */
public abstract class J2EEManagedObject extends ServiceBase implements Serializable {
	public static final String DOMAIN = "SingleDomain";

	private String m_j2eeType;

	private String m_name;

	// parent j2eeType -> parent name, in the order added
	private Map m_parents = new LinkedHashMap();

	private ObjectName m_objectName;

	public J2EEManagedObject(String j2eeType, String name) {
		m_j2eeType = j2eeType;
		m_name = name;
		// The name starts with no parent keys; each addParents call rebuilds it.
		setObjectName();
	}

	/**
	 * builds the ObjectName from the type, the name and the parents
	 */
	public void setObjectName() {
		// Example: type JVM, name "a,b" and server s1 give
		// SingleDomain:j2eeType=JVM,name="a,b",J2EEServer=s1.
		StringBuffer sb = new StringBuffer(DOMAIN);
		sb.append(":j2eeType=").append(m_j2eeType).append(",name=").append(quote(m_name));
		Iterator it = m_parents.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append(',').append(e.getKey()).append('=').append(quote((String) e.getValue()));
		}
		try {
			m_objectName = new ObjectName(sb.toString());
		} catch (Exception e) {
			// Only the cause's message is kept, not the exception itself.
			throw new IllegalArgumentException("Invalid JSR77 name " + sb + ": " + e.getMessage());
		}
	}

	/**
	 * A null value becomes the literal text null, so the name can still be built.
	 */
	private static String quote(String value) {
		if (value == null)
			return "null";
		for (int i = 0; i < value.length(); i++) {
			// Any of these characters would break an unquoted value, so the whole value is quoted;
			// other values pass unchanged.
			if (",=:\"*?\n".indexOf(value.charAt(i)) >= 0)
				return ObjectName.quote(value);
		}
		return value;
	}

	public ObjectName getObjectName() {
		return m_objectName;
	}

	public String getJ2eeType() {
		return m_j2eeType;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * adds a parent key (J2EEServer, J2EEApplication, EJBModule, ...) to the ObjectName
	 */
	public void addParents(String key, String value) {
		// Putting a key that is already there replaces its value but keeps its first position in
		// the name.
		m_parents.put(key, value);
		setObjectName();
	}

	public boolean isStateManageable() {
		return false;
	}

	public boolean isStatisticsProvider() {
		return false;
	}

	public boolean isEventProvider() {
		return false;
	}

	public String getServiceName() {
		return m_name;
	}

	protected ObjectName getObjectName(MBeanServer mbServer, ObjectName obName) throws Exception {
		// A name passed in wins; otherwise the one built here is used.
		return (obName != null) ? obName : m_objectName;
	}

	/**
	 * registers this object under its ObjectName
	 */
	protected void register(MBeanServer server) {
		try {
			server.registerMBean(this, getObjectName());
		} catch (Exception e) {
			throw new IllegalStateException("Registering " + getObjectName() + " failed: " + e.toString());
		}
	}

	/**
	 * the names of a list of ObjectNames, as the JSR77 String[] attributes give them
	 */
	protected static String[] toStrings(ArrayList names) {
		// An empty list gives an empty array.
		String[] result = new String[names.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = names.get(i).toString();
		return result;
	}
}
