/*
 * Reports the server's JVM: version and vendor come from system properties on each read.
 */
package pku.as.management.j2ee;

import java.net.InetAddress;

/**
 * The JVM the server runs in.
 */
public class JVM extends J2EEManagedObject implements JVMMBean {
	private JVM(String name, String server) {
		super("JVM", name);
		addParents("J2EEServer", server);
	}

	public static JVM createJVM(String name, String server) {
		return new JVM(name, server);
	}

	public String getJavaVersion() {
		return System.getProperty("java.version");
	}

	public String getJavaVendor() {
		return System.getProperty("java.vendor");
	}

	public String getNode() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			// Host lookup failed: use the pkuas.localhost system property, which is null if unset.
			return System.getProperty("pkuas.localhost");
		}
	}
}
