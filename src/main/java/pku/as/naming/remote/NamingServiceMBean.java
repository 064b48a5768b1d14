package pku.as.naming.remote;

import pku.as.kernel.mbean.ServiceMBean;

/**
 * Management interface of the naming service: the port it answers lookups on
 * (services.xml attribute port).
 */
public interface NamingServiceMBean extends ServiceMBean {
	public int getPort();

	/**
	 * startService reads the port, so a change takes effect at the next start.
	 */
	public void setPort(int port);
}
