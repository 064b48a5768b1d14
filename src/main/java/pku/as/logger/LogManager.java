/*
 * Owns logging setup. start installs a repository selector and reads settings from ConfigManager.
 * getLogger then hands out one cached log4j logger per prefix, and all of them feed a single
 * AsyncAppender that forwards to an optional rolling file target and an optional console target.
 * Configuration must be read before the first getLogger call, because the shared appender and its
 * targets are built then and are afterwards changed only through attach and setFilter. stop shuts
 * log4j down and closes the shared appender.
 */
package pku.as.logger;

import java.util.Hashtable;

import org.apache.log4j.Appender;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RepositorySelector;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.varia.NullAppender;

import pku.as.kernel.ConfigManager;

public class LogManager {
	
	/**
	 * These settings start as defaults that initConfig overwrites; a MaxFileSize of 0 is not
	 * applied to the file target.
	 */
	public static int MaxBackupIndex = 1; 
	public static int MaxFileSize = 0;
	public static String logName = "pkuas.log";
	
	static boolean consoleLoggerEnabled = false;
	public static String consoleFilterStr = "debug,info,warn,error";
	
	static boolean fileLoggerEnabled = false;
	public static String fileFilterStr = "debug,info,warn,error";
		
	/*
	 * the key is the logger name, the value is the log4j logger
	 */
	private static Hashtable loggerTable = new Hashtable();
	
	private static LogManager logManager = new LogManager();
	
	private static AsyncAppender asyncAppender = null;
	
	/*
	 * the two targets of asyncAppender, kept for the logger MBeans; null while disabled
	 */
	public static RollingFileAppender fileAppender = null;
	public static PKUASConsoleHandler consoleAppender = null;
	
	public static LogManager getLogManager(){
		return logManager;
	}
	
	/**
	 * Synchronized so that two threads asking for a new prefix cannot both build the shared
	 * appender or register the same logger twice.
	 */
	public static synchronized Logger getLogger(String prefix) {
		Logger log4j_logger = (Logger)loggerTable.get(prefix);
		if(log4j_logger == null){			
			// With start's selector in place, every log4j lookup yields a fresh hierarchy, so this
			// table is what keeps one logger per prefix.
			log4j_logger = Logger.getLogger(prefix);
			// ALL lets every event through at this point; the targets' level filters decide what
			// is written.
			log4j_logger.setLevel(Level.ALL);			
			// Built once for all loggers; the logger MBeans (Logger:name=...LoggerConfig) change
			// its targets later.
			if (asyncAppender==null) {
				asyncAppender = new AsyncAppender();
				asyncAppender.setBufferSize(1028);
				
				if (fileLoggerEnabled) {
					try {
						fileAppender = AppenderFactory.getFileAppender(logName,
								MaxFileSize,
								MaxBackupIndex,
								fileFilterStr);
						asyncAppender.addAppender(fileAppender);
						
					} catch (Exception e) {
						// A failing file target is reported and skipped, and the console target is
						// still attached.
						e.printStackTrace();
					}
				}
				
				if (consoleLoggerEnabled) {
					consoleAppender = AppenderFactory.getConsoleAppender(consoleFilterStr);
					asyncAppender.addAppender(consoleAppender);
					
				}				
			}
			log4j_logger.addAppender(asyncAppender);
			loggerTable.put(prefix, log4j_logger);
		}
		return log4j_logger;
	}
	
	/**
	 * Attaches a target to, or detaches it from, the shared async appender; attaching it twice
	 * adds it once.
	 */
	public static void attach(Appender appender, boolean attach) {
		// The shared appender exists only after the first getLogger call, so call this only after
		// that.
		if (attach)
			asyncAppender.addAppender(appender);
		else
			asyncAppender.removeAppender(appender);
	}
	
	/**
	 * Gives a target (null while disabled) a new level filter, checked as initConfig checks the
	 * configured one; an invalid filter is refused.
	 */
	public static void setFilter(Appender appender, String filter) throws Exception {
		// Validating first leaves the old filter in place on bad input; for example, "debug,trace"
		// is refused because trace is not a known token.
		if (!LevelFilter.isFilterValid(filter))
			throw new Exception("Invalid log filter: " + filter);
		if (appender != null)
			// doAppend holds the same lock, so no event passes between the two calls
			synchronized (appender) {
				appender.clearFilters();
				appender.addFilter(new LevelFilter(filter));
			}
	}
	
	private LogManager(){
		
	}

	public void start() {
		
		// The guard object is not kept, so log4j refuses any later attempt to replace this
		// selector.
		org.apache.log4j.LogManager.setRepositorySelector(new MyRepositorySelector(), new Object());
		initConfig();
		
	}

	private void initConfig(){
		
		if(ConfigManager.getInstance().getProperty("pkuas.logger.consolelogger.enable") != null){
			// Any value other than true, ignoring case, disables the console target.
			consoleLoggerEnabled = Boolean.valueOf(ConfigManager.getInstance().getProperty("pkuas.logger.consolelogger.enable")).booleanValue();
         }
		
		if(ConfigManager.getInstance().getProperty("pkuas.logger.consolelogger.filter") != null){
			String filter = ConfigManager.getInstance().getProperty("pkuas.logger.consolelogger.filter");
			// An invalid filter is ignored silently and the default stays.
			if (LevelFilter.isFilterValid(filter)) 
				consoleFilterStr = filter;
         }
		
		if(ConfigManager.getInstance().getProperty("pkuas.logger.filelogger.enable") != null){
			fileLoggerEnabled = Boolean.valueOf(ConfigManager.getInstance().getProperty("pkuas.logger.filelogger.enable")).booleanValue();
         }
		
		if(ConfigManager.getInstance().getProperty("pkuas.logger.filelogger.maxbackupindex") != null){
			// A non-numeric value throws NumberFormatException out of start.
			MaxBackupIndex = Integer.parseInt(ConfigManager.getInstance().getProperty("pkuas.logger.filelogger.maxbackupindex"));
         }
		
		if(ConfigManager.getInstance().getProperty("pkuas.logger.filelogger.maxfilesize") != null){
			MaxFileSize = Integer.parseInt(ConfigManager.getInstance().getProperty("pkuas.logger.filelogger.maxfilesize"));
         }
		
		if(ConfigManager.getInstance().getProperty("pkuas.logger.filelogger.logname") != null){
			logName = ConfigManager.getInstance().getProperty("pkuas.logger.filelogger.logname");
         }
		
		if(ConfigManager.getInstance().getProperty("pkuas.logger.filelogger.filter") != null){
			String filter = ConfigManager.getInstance().getProperty("pkuas.logger.filelogger.filter");
			if (LevelFilter.isFilterValid(filter)) 
				fileFilterStr = filter;
         }
		
	}


	public void stop() {
		
		// log4j's shutdown acts on a fresh hierarchy from the selector, so the shared appender has
		// to be closed separately below.
		org.apache.log4j.LogManager.shutdown();	
		// the appender is only created once the first logger is requested
		if (asyncAppender != null)
			asyncAppender.close();
		
	}

	/**
	 * Each call builds a new hierarchy whose root accepts all levels and discards events through a
	 * NullAppender, so output goes only through the shared async appender.
	 */
	private class MyRepositorySelector implements RepositorySelector {
		
    	public LoggerRepository getLoggerRepository() {
    		RootLogger rootLogger = new RootLogger(Level.ALL);
    		Hierarchy h = new Hierarchy(rootLogger);
    		rootLogger.addAppender(new NullAppender());
    		return h;
    	}
    }
	
}
