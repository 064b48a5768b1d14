/*
 * Formats each event as one line: time, level token, logger name, message.
 */
package pku.as.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class LogLayout extends Layout
{

	public void activateOptions ()
	{

	}

	public String format (LoggingEvent event)
	{
		String level = LevelType.levelToString (event.getLevel ());
		// The time is taken when the event is formatted, not read from the event.
		Date date = new Date (System.currentTimeMillis ());
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format (date);
		String prefix = event.getLoggerName ();
		// data format: [time] [level] [logger name] message
		return new StringBuffer ().append ("[").append (dateString).append (
				"] [").append (level).append ("] [").append (prefix).append (
				"] ").append (event.getMessage ()).append ("\n").toString ();
	}
	/**
	 * Returning false tells log4j that this layout handles throwables, so appenders print no
	 * separate stack trace.
	 */
	public boolean ignoresThrowable(){
		return false;
	}

}
