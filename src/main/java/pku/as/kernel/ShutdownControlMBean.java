package pku.as.kernel;

/**
 * Management interface of the DefaultDomain:type=Shutdown MBean, invoked by
 * pku.as.Shutdown through the HTML adaptor.
 */
public interface ShutdownControlMBean
{
	/**
	 * May return before the server has actually stopped.
	 */
	public void shutdown();
}
