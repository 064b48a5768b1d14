/*
 * JMX bean that turns console logging on and off and sets its filter, holding no state of its own:
 * every method reads or writes static fields of LogManager. start builds the console appender on
 * first use from the stored filter text and attaches it, stop detaches it, and preRegister
 * supplies a default object name.
 */
package pku.as.logger.management;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import pku.as.logger.AppenderFactory;
import pku.as.logger.LogManager;

/**
 * 用于管理Console Handler
 *
 */
public class ConsoleLoggerConfig implements ConsoleLoggerConfigMBean, MBeanRegistration {

	@Override
	public void start() throws Exception {
		// disabled at start: built now with the current filter
		if (LogManager.consoleAppender == null)
			LogManager.consoleAppender = AppenderFactory.getConsoleAppender(LogManager.consoleFilterStr);
		LogManager.attach(LogManager.consoleAppender, true);
	}

	@Override
	public void stop() {
		LogManager.attach(LogManager.consoleAppender, false);
	}

	@Override
	public void setFilter(String filter) throws Exception {
		LogManager.setFilter(LogManager.consoleAppender, filter);
		// Stored only after the appender call returns, so a filter that makes LogManager.setFilter
		// throw leaves the old text in place.
		LogManager.consoleFilterStr = filter;
	}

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
		if (pobjname == null)
			pobjname = new ObjectName("Logger:name=ConsoleLoggerConfig");
		return pobjname;
	}

}
