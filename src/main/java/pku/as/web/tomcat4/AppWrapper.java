package pku.as.web.tomcat4;

import org.apache.catalina.core.StandardContext;

import pku.as.logger.Log;
import pku.as.web.VirtualApp;

/**
 * An AppWrapper class. Extends catalina's StandardContext to provide the
 * capability to work as a catalina Context.
 * 
 */
public class AppWrapper extends StandardContext implements VirtualApp,
		AppWrapperMBean {

	/**
	 * Stays null until setName runs, so any logging before a name is set would fail.
	 */
	protected Log logger = null;

	/**
	 * Sets a name for this Application, also creates a logger for this Context.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
		logger = new Log(name);
	}

	/**
	 * Returns the name of this Context.
	 */
	public String getBeanName() {
		return super.getName();
	}

	/**
	 * Exposes the catalina docBase as the application's local path.
	 */
	public final String getLocalPath() {
		return super.getDocBase();
	}

	public final String getContextPath() {
		return super.getPath();
	}
}
