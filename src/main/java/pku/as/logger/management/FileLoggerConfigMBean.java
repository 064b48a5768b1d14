/*
 * Adds rolling-file settings (size limit, backup count, log name) to the common start, stop and
 * filter operations.
 */
package pku.as.logger.management;

/**
 * 用于管理FileLogger
 *
 */
public interface FileLoggerConfigMBean extends LoggerMBean {

	public int getMaxFileSize();

	public void setMaxFileSize(int maxFileSize);

	public int getMaxBackupIndex();

	public void setMaxBackupIndex(int maxBackupIndex);

	public void setLogName(String name) throws Exception;

	public String getLogName();
}
