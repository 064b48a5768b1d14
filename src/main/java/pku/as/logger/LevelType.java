/*
 * Maps between log4j levels and the tokens used in log filter strings. LevelFilter parses each
 * token with stringToLevel and validates whole filters with levelTypeExist, and LogLayout prints
 * levels with levelToString.
 */
package pku.as.logger;

import org.apache.log4j.Level;

public class LevelType
{
    public static final String STR_ERROR = "error";

    public static final String STR_WARNING = "warn";

    public static final String STR_INFO = "info";

    public static final String STR_DEBUG = "debug";

    public static final String STR_DEFAULT = "all";

    public static String levelToString (Level level)
    {
        // Compares by reference to log4j's level constants, so any other level, such as FATAL,
        // prints as "all".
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

    public static Level stringToLevel (String s)
    {
        if (s.equalsIgnoreCase (LevelType.STR_ERROR))
            return Level.ERROR;
        else if (s.equalsIgnoreCase (LevelType.STR_WARNING))
            return Level.WARN;
        else if (s.equalsIgnoreCase (LevelType.STR_INFO))
            return Level.INFO;
        else if (s.equalsIgnoreCase (LevelType.STR_DEBUG))
            return Level.DEBUG;
        else
            return Level.ALL;
    }

    public static boolean levelTypeExist(String str_level){
        // Only the four named tokens pass, in any case. "all" is rejected here even though
        // stringToLevel maps it, so "debug,all" fails validation.
        if ((! str_level.equalsIgnoreCase(STR_DEBUG)) && (! str_level.equalsIgnoreCase(STR_INFO))
            && (! str_level.equalsIgnoreCase(STR_WARNING)) && (! str_level.equalsIgnoreCase(STR_ERROR))){
            return false;
        }
        else
            return true;
    }
}
