/*
 * Management interface for Server's connector ports and debug level; a port of 0 means no
 * connector of that kind.
 */
package pku.as.web.tomcat4;

import pku.as.kernel.mbean.ServiceMBean;

/**
 * Tomcat4 Server management bean interface.
 * 
 */
public interface ServerMBean extends ServiceMBean {
	public int getHttpPort();

	public void setHttpPort(final int port);

	public int getHttpsPort();

	public void setHttpsPort(final int port);

	public int getAjpPort();

	public void setAjpPort(final int port);

	public int getDebug();

	public void setDebug(final int debug);
}
