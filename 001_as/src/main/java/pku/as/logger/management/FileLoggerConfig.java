package pku.as.logger.management;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import pku.as.logger.LogManager;

/**
 * 用于管理FileLogger
 *
 */
public class FileLoggerConfig implements FileLoggerConfigMBean, MBeanRegistration {

	@Override
	public int getMaxFileSize() {
		// Reads the shared LogManager value; setMaxFileSize leaves it unchanged.
		return LogManager.MaxFileSize;
	}

	@Override
	public void setMaxFileSize(int maxFileSize) {
	}

	@Override
	public int getMaxBackupIndex() {
		return LogManager.MaxBackupIndex;
	}

	@Override
	public void setMaxBackupIndex(int maxBackupIndex) {
	}

	@Override
	public void setLogName(String name) throws Exception {
		// Writes the shared static field directly, so the new name is visible to every
		// FileLoggerConfig instance and to LogManager.
		LogManager.logName = name;
	}

	@Override
	public String getLogName() {
		return LogManager.logName;
	}

	@Override
	public void setFilter(String filter) throws Exception {
	}

	public String getFilter() {
		return LogManager.fileFilterStr;
	}

	@Override
	public void start() throws Exception {
	}

	@Override
	public void stop() {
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
		// A null name from the caller falls back to this fixed default; a name given at
		// registration is kept as is.
		if (pobjname == null)
			pobjname = new ObjectName("Logger:name=FileLoggerConfig");
		return pobjname;
	}

}
