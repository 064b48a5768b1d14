package pku.as.management.j2ee;

import javax.management.MBeanServer;

/**
 * The JTA resource: stands for the transaction service.
 */
public class JTAResource extends J2EEResource implements JTAResourceMBean {
	private JTAResource(MBeanServer mbs, String name, String server, String link) {
		super("JTAResource", name, server, mbs, toObjectName(link));
	}

	/**
	 * creates the resource and registers it with the MBean server
	 */
	public static JTAResource createJTAResource(MBeanServer mbs, String name, String server, String link) {
		JTAResource resource = new JTAResource(mbs, name, server, link);
		// Registered on creation; a failed registration throws.
		resource.register(mbs);
		return resource;
	}

	public int getTAPort() {
		// Any Number from the service is narrowed to int.
		return toInt(getLinked("TAPort"));
	}

	public void setTAPort(int port) {
		setLinked("TAPort", new Integer(port));
	}

	public int getDefaultTimeout() {
		return toInt(getLinked("DefaultTimeout"));
	}

	public void setDefaultTimeout(int timeout) {
		setLinked("DefaultTimeout", new Integer(timeout));
	}
}
