package pku.as.management.j2ee;

import javax.management.ObjectName;

/**
 * JSR77 attributes common to every managed object.
 */
public interface J2EEManagedObjectMBean {
	/**
	 * J2EEManagedObject implements all six; the three flags return false there.
	 */
	public ObjectName getObjectName();

	public String getJ2eeType();

	public String getName();

	public boolean isStateManageable();

	public boolean isStatisticsProvider();

	public boolean isEventProvider();
}
