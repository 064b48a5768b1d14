/*
 * String names for the four levels, matching the tokens LevelType accepts in filters.
 */
package pku.as.logger;

public interface LogType {

	public static final String ERROR = "error";
	
	public static final String WARNING = "warn";
    
    public static final String INFO = "info";

    public static final String DEBUG = "debug";
    
    
}
