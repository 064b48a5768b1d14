/*
 * Exposes a mail service as a JSR77 resource. The JNDI name and user are read and written on the
 * linked service, and the factory registers the resource.
 */
package pku.as.management.j2ee;

import javax.management.MBeanServer;

/**
 * The JavaMail resource: stands for a mail service.
 */
public class JavaMailResource extends J2EEResource implements JavaMailResourceMBean {
	private JavaMailResource(MBeanServer mbs, String name, String server, String link) {
		super("JavaMailResource", name, server, mbs, toObjectName(link));
	}

	/**
	 * creates the resource and registers it with the MBean server
	 */
	public static JavaMailResource createJavaMailResource(MBeanServer mbs, String name, String server, String link) {
		JavaMailResource resource = new JavaMailResource(mbs, name, server, link);
		resource.register(mbs);
		return resource;
	}

	public String getJNDIName() {
		return (String) getLinked("JNDIName");
	}

	public void setJNDIName(String jndiName) {
		setLinked("JNDIName", jndiName);
	}

	public String getUser() {
		return (String) getLinked("User");
	}

	public void setUser(String user) {
		setLinked("User", user);
	}

	/**
	 * Forwarded to the service and not kept here; with no getter, JMX treats Password as
	 * write-only.
	 */
	public void setPassword(String password) {
		setLinked("Password", password);
	}
}
