package pku.as.kernel.mbean;

/**
 * Base of every service's management interface; a Service element of
 * services.xml must create a ServiceMBean.
 */
public interface ServiceMBean extends ManageableBean
{
	/**
	 * 0 Stopped, 1 Stopping, 2 Starting, 3 Started
	 */
	public int getState();

	public String getStateString();
}
