package pku.as.management.j2ee;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * A resource of the server. It stands for a kernel service (its LinkName); the attributes a
 * subclass exposes are read from and written to that service, so that a change made through
 * the JSR77 object takes effect in the running service.
 */
public abstract class J2EEResource extends J2EEManagedObject implements J2EEResourceMBean {
	/**
	 * Not serialized; a deserialized copy has no server, and linked calls then fail with
	 * IllegalStateException.
	 */
	protected transient MBeanServer m_mbs;

	private ObjectName m_linkName;

	protected J2EEResource(String j2eeType, String name, String server, MBeanServer mbs, ObjectName link) {
		super(j2eeType, name);
		addParents("J2EEServer", server);
		m_mbs = mbs;
		m_linkName = link;
	}

	protected static ObjectName toObjectName(String link) {
		try {
			// A null link gives a null link name instead of an exception.
			return (link == null) ? null : new ObjectName(link);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid link name " + link);
		}
	}

	public ObjectName getLinkName() {
		return m_linkName;
	}

	protected Object getLinked(String attribute) {
		try {
			// Nothing is cached; each read goes to the running service.
			return m_mbs.getAttribute(m_linkName, attribute);
		} catch (Exception e) {
			throw new IllegalStateException("Reading " + attribute + " of " + m_linkName + " failed: " + e.toString());
		}
	}

	protected void setLinked(String attribute, Object value) {
		try {
			m_mbs.setAttribute(m_linkName, new Attribute(attribute, value));
		} catch (Exception e) {
			throw new IllegalStateException("Setting " + attribute + " of " + m_linkName + " failed: " + e.toString());
		}
	}

	protected Object invokeLinked(String operation, String arg) {
		try {
			// The signature names one String parameter, so the service operation must take exactly
			// that.
			return m_mbs.invoke(m_linkName, operation, new Object[] { arg }, new String[] { String.class.getName() });
		} catch (Exception e) {
			throw new IllegalStateException("Invoking " + operation + " of " + m_linkName + " failed: " + e.toString());
		}
	}

	protected int toInt(Object value) {
		// The service may return any Number type; it is narrowed to int.
		return ((Number) value).intValue();
	}
}
