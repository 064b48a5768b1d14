/*
 * JMX bean for the rolling file log; like the console bean it keeps no state and works only on
 * static fields of LogManager. Setters store the size limit, backup count and log name there and,
 * once an appender exists, push the change into it at once. start builds the appender on first use
 * from those stored values, so settings made before start still take effect.
 */
package pku.as.logger.management;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import pku.as.logger.AppenderFactory;
import pku.as.logger.LogManager;

/**
 * 用于管理FileLogger
 *
 */
public class FileLoggerConfig implements FileLoggerConfigMBean, MBeanRegistration {

	@Override
	public int getMaxFileSize() {
		return LogManager.MaxFileSize;
	}

	@Override
	public void setMaxFileSize(int maxFileSize) {
		LogManager.MaxFileSize = maxFileSize;
		// as AppenderFactory: a size <= 0 keeps the appender's limit
		if (LogManager.fileAppender != null && maxFileSize > 0)
			LogManager.fileAppender.setMaximumFileSize(maxFileSize);
	}

	@Override
	public int getMaxBackupIndex() {
		return LogManager.MaxBackupIndex;
	}

	@Override
	public void setMaxBackupIndex(int maxBackupIndex) {
		LogManager.MaxBackupIndex = maxBackupIndex;
		// Unlike the size, any value, zero or negative included, is stored and handed straight to
		// an existing appender.
		if (LogManager.fileAppender != null)
			LogManager.fileAppender.setMaxBackupIndex(maxBackupIndex);
	}

	@Override
	public void setLogName(String name) throws Exception {
		LogManager.logName = name;
		// closes the old file and goes on appending to the new one, in the same logs folder
		if (LogManager.fileAppender != null) {
			// In log4j, setFile only records the new path; activateOptions is the call that opens
			// it.
			LogManager.fileAppender.setFile(AppenderFactory.getLogFileName(name));
			LogManager.fileAppender.activateOptions();
		}
	}

	@Override
	public String getLogName() {
		return LogManager.logName;
	}

	@Override
	public void setFilter(String filter) throws Exception {
		LogManager.setFilter(LogManager.fileAppender, filter);
		// Recorded after the appender call, so a filter that makes it throw keeps the old stored
		// text.
		LogManager.fileFilterStr = filter;
	}

	public String getFilter() {
		return LogManager.fileFilterStr;
	}

	@Override
	public void start() throws Exception {
		// disabled at start: built now with the current settings
		if (LogManager.fileAppender == null)
			LogManager.fileAppender = AppenderFactory.getFileAppender(LogManager.logName,
					LogManager.MaxFileSize, LogManager.MaxBackupIndex, LogManager.fileFilterStr);
		LogManager.attach(LogManager.fileAppender, true);
	}

	@Override
	public void stop() {
		LogManager.attach(LogManager.fileAppender, false);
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
			pobjname = new ObjectName("Logger:name=FileLoggerConfig");
		return pobjname;
	}

}
