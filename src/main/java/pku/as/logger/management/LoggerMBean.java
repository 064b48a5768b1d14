/*
 * Common operations of both logger beans: start, stop, and filter access.
 */
package pku.as.logger.management;

/**
 * 用于管理Logger的接口
 *
 */
public interface LoggerMBean {
	public void start() throws Exception;

	public void stop();

	public void setFilter(String filter) throws Exception;

	public String getFilter();
}
