package pku.as.management.j2ee;

import javax.management.MBeanServer;

/**
 * The RMI/IIOP resource: stands for the communication service.
 */
public class RMI_IIOPResource extends J2EEResource implements RMI_IIOPResourceMBean {
	private RMI_IIOPResource(MBeanServer mbs, String name, String server, String link) {
		super("RMI_IIOPResource", name, server, mbs, toObjectName(link));
	}

	/**
	 * creates the resource and registers it with the MBean server
	 */
	public static RMI_IIOPResource createRMI_IIOPResource(MBeanServer mbs, String name, String server, String link) {
		RMI_IIOPResource resource = new RMI_IIOPResource(mbs, name, server, link);
		// Registered on creation; only the link name is exposed, with no linked attributes.
		resource.register(mbs);
		return resource;
	}
}
