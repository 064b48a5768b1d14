package pku.as.kernel;

import javax.management.ObjectName;

import pku.as.kernel.mbean.ManageableBean;

/**
 * This class is used to manage services, such as
 * name, initialization, start, stop, etc.
 *
 **/
public interface ServiceManagerMBean extends ManageableBean
{

	/**
	 * add a new service (and start the service
	 * if doStart specified).
	 *
	 * @param config the service configuration,
	 * in xml format. Note that it is the config
	 * of the service itself, not any deployer.
	 *
	 * @returns the objectname of added service,
	 * which can be used for removeService.
	 **/
	public ObjectName addService(String config, boolean doStart)
		throws Exception;

	/**
	 * remove a service instance.
	 *
	 * @param obName the ObjectName of the service
	 * to remove.
	 **/
	public void removeService(ObjectName obName)
		throws Exception;
}
