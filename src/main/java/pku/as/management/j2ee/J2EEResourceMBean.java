package pku.as.management.j2ee;

import javax.management.ObjectName;

/**
 * Adds only the link name to the common attributes.
 */
public interface J2EEResourceMBean extends J2EEManagedObjectMBean {
	/**
	 * the kernel service this resource stands for
	 */
	public ObjectName getLinkName();
}
