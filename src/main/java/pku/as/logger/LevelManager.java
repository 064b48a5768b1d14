/*
 * Converts between log4j levels and lower-case names, mapping anything unmatched to "all" or
 * Level.ALL. Its warning name is "warning", so it does not round-trip with the "warn" token that
 * LevelType and LevelFilter expect.
 */
package pku.as.logger;

import org.apache.log4j.Level;

public class LevelManager
{
	
	public static final String STR_DEFAULT = "all";
	
	public static final String STR_ERROR = "error";
	
    public static final String STR_WARNING = "warning";
    
    public static final String STR_INFO = "info";

    public static final String STR_DEBUG = "debug";
   
    public static String levelToString (Level level)
  	{
  		if (level == Level.ERROR)
  			return STR_ERROR;
  		else if (level == Level.WARN)
  			return STR_WARNING;
  		else if (level == Level.INFO)
  			return STR_INFO;
  		else if (level == Level.DEBUG)
  			return STR_DEBUG;
  		else
  			return STR_DEFAULT;
  	}
  	
  	public static Level stringToLevel(String levelName) {
  		// Exact, case-sensitive matching: "Error" or "warn" fall through to Level.ALL.
  		if (levelName.equals(STR_ERROR))
  			return Level.ERROR;
        else if (levelName.equals(STR_WARNING))
            return Level.WARN;
        else if (levelName.equals(STR_INFO))
            return Level.INFO;        
        else if (levelName.equals(STR_DEBUG))
            return Level.DEBUG;
  		else
  			return Level.ALL;
  	}

}
