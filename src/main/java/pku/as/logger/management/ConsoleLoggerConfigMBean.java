package pku.as.logger.management;

/**
 * 用于管理Console Handler
 *
 */
public interface ConsoleLoggerConfigMBean extends LoggerMBean {

}
