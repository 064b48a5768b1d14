/*
 * Names the naming service as a JSR77 resource; it gets no MBean server, and its factory does not
 * register it.
 */
package pku.as.management.j2ee;

import javax.management.ObjectName;

/**
 * The JNDI resource: stands for the naming service.
 */
public class JNDIResource extends J2EEResource implements JNDIResourceMBean {
	private JNDIResource(String name, String server, ObjectName link) {
		super("JNDIResource", name, server, null, link);
	}

	public static JNDIResource createJNDIResource(String name, String server, ObjectName link) {
		return new JNDIResource(name, server, link);
	}
}
