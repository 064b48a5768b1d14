package pku.as.logger.management;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import pku.as.logger.LogManager;

/**
 * 用于管理Console Handler
 *
 */
public class ConsoleLoggerConfig implements ConsoleLoggerConfigMBean, MBeanRegistration {

	@Override
	public void start() throws Exception {
	}

	@Override
	public void stop() {
	}

	@Override
	public void setFilter(String filter) throws Exception {
	}

	/**
	 * Reads the shared LogManager field; setFilter does not write it, so this value never changes
	 * through the MBean.
	 */
	public String getFilter() {
		return LogManager.consoleFilterStr;
	}

	@Override
	public void postDeregister() {
	}

	@Override
	public void preDeregister() throws Exception {
	}

	@Override
	public void postRegister(Boolean registrationDone) {
	}

	@Override
	public ObjectName preRegister(MBeanServer mbeanserver, ObjectName pobjname)
			throws Exception {
		// A null name from the caller falls back to this fixed default, so registering with null
		// still yields a usable ObjectName.
		if (pobjname == null)
			pobjname = new ObjectName("Logger:name=ConsoleLoggerConfig");
		return pobjname;
	}

}
