package pku.as.logger;

import java.io.File;
import java.util.Hashtable;

import org.apache.log4j.Appender;
import org.apache.log4j.RollingFileAppender;

/**
 * <p>AppenderFactory is a factory method for new log Appender</p>
 * 
 */

public class AppenderFactory
{

	/**
	 * Read once when the class loads, so pkuas.log must be set before that; a null value makes new
	 * File throw NullPointerException in getLogFileName.
	 */
	static final String PKUAS_LOG_HOME = System.getProperty ("pkuas.log");    
	static Hashtable fileAppenderMap = new Hashtable ();
	static PKUASConsoleHandler consoleAppender = null; 

	/**
	 * Create a new FileAppender
	 * 
	 * @param logName
	 *            String The name of the log file
	 * @param maximumFileSize
	 * 			  int Max file size of the log
	 * @param maxBackupIndex
	 *            int Max size of backup files
	 * @param filterStr
	 *            String Comma separated list of levels to accept
	 * @return RollingFileAppender Return the new fileAppender
	 */
	public static RollingFileAppender getFileAppender (
			String logName, int maximumFileSize, int maxBackupIndex, String filterStr) throws Exception {
		
		String filename = null;
		RollingFileAppender fileAppender = null;
		
		// full name of the log file;
		filename = getLogFileName (logName);
		
		try {
			fileAppender = new RollingFileAppender (new LogLayout () ,filename, true);
			// a size <= 0 (the default when unconfigured) keeps log4j's own limit
			if (maximumFileSize > 0)
				fileAppender.setMaximumFileSize (maximumFileSize);
			fileAppender.setMaxBackupIndex (maxBackupIndex);
		} catch (Exception e) {
			e.printStackTrace ();
		}
		// set the filters.
		addFilters (fileAppender,filterStr);
		return fileAppender;
	}

	/**
	 * Each call builds a separate console appender with its own level filter; nothing is cached or
	 * shared between calls.
	 */
	public static PKUASConsoleHandler getConsoleAppender(String filterStr) {
			PKUASConsoleHandler consoleAppender = new PKUASConsoleHandler(new LogLayout ());
			addFilters(consoleAppender,filterStr);
		return consoleAppender;
	}
	
	private static void addFilters (Appender appender,String filterStr)
	{
		// Events whose level is not listed in filterStr are denied by this appender only.
		appender.addFilter (new LevelFilter (filterStr));
	}

	public static String getLogFileName (String logName) throws Exception
	{
		//make the dir of logs if log doesn't exists.
		File fileP = new File (PKUAS_LOG_HOME);
		// Missing parent directories are created too; an existing directory is left unchanged.
		if (!fileP.exists ()) {
			fileP.mkdirs ();
		}
		File file = new File (fileP,logName);
		// The canonical path resolves relative parts, so "logs/../pkuas.log" becomes the plain
		// file path; an IOException here propagates to the caller.
		return file.getCanonicalPath ();
	}

	


}
