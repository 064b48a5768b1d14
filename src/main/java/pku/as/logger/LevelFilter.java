package pku.as.logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * <p> Filter Logger Messages by types. Only messages whose level is in the
 * comma separated filter list are passed on; all others are denied.
 * </p>
 * 
 */

public class LevelFilter extends Filter
{

	ArrayList levelList = new ArrayList ();	
	
	/**
	 * An empty filter yields an empty list, so every event is denied.
	 */
	public LevelFilter (String filter)
	{
		//parse the filter. get the LevelList
		StringTokenizer st = new StringTokenizer (filter, ",");
		while (st.hasMoreTokens ()) {
			// Tokens are not trimmed: "debug, info" gives " info", which maps to Level.ALL and
			// matches nothing real.
			levelList.add (LevelType.stringToLevel (st.nextToken ()));
		}		
	}

	/**
	 * If a log message is in the LevelList, log it.
	 * 
	 * @param event
	 *            LoggingEvent
	 * @return int Filter.NEUTRAL if the level is in the list,
	 *         otherwise Filter.DENY and the event is discarded.
	 */
	public int decide (LoggingEvent event)
	{
		boolean accept = false;
		Level level;

		Iterator iter = levelList.iterator ();
		while (iter.hasNext ()) {
			level = (Level) iter.next ();
			// Exact equality, not a threshold: a list of "error" denies WARN and FATAL alike.
			if (event.getLevel ().equals (level)) {				
				accept = true;
				break;
			}
		}
		// NEUTRAL rather than ACCEPT leaves later filters on the same appender a say.
		if (accept)
			return Filter.NEUTRAL;
		else
			return Filter.DENY;
	}
	
	/**
	 * An empty string has no tokens and counts as valid; "all" counts as invalid here.
	 */
	public static boolean isFilterValid(String filter){		
		StringTokenizer st = new StringTokenizer (filter, ",");
		
		boolean valid=true;
		while (st.hasMoreTokens ()) {
			if ( ! LevelType.levelTypeExist(st.nextToken())){
				valid=false;
				break;
			}
		}
		return valid;
	}

}
