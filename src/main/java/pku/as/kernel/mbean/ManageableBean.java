package pku.as.kernel.mbean;

/**
 * Every bean the kernel manages: services, deployers and applications.
 * ServiceManager starts and stops the top-level ones through this interface
 * (directly or through the MBeanServer) and names them by getBeanName().
 */
public interface ManageableBean
{
	public void start() throws Exception;

	public void stop() throws Exception;

	/**
	 * Used in log messages and, for unnamed services, in their ObjectName.
	 */
	public String getBeanName();
}
