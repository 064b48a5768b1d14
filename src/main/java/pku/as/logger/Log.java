/*
 * Per-prefix facade over log4j: each call looks up the cached logger for its prefix through
 * LogManager.getLogger and forwards the message to the shared async appender, and LogLayout labels
 * each line with that prefix.
 */
package pku.as.logger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Log{

    final String DEFAULT_PREFIX = "Main";
    
    String prefix;
    
    public Log(){		
        prefix = DEFAULT_PREFIX;
    }
    
    public Log (String p_prefix){	
    	// a null prefix (e.g. a service whose name is not set yet) falls back to the default
    	prefix = p_prefix == null ? DEFAULT_PREFIX : p_prefix;
    }
    
    public static Log getLogger (Class clazz){
		
		// The fully qualified class name becomes the prefix.
		return new Log (clazz.getName ()); 
	}
    
    public static Log getLogger(String p_prefix){
    	return new Log (p_prefix); 
    }
  
    public void debug(String message){
    	
    		LogManager.getLogger(prefix).debug(message);
    	
    }
    
    public void error(String message){
    	
    		LogManager.getLogger(prefix).error(message);
    	
    }
    
    public void error(String message, Throwable throwable){
    	
    		// The stack trace is folded into the message text, because LogLayout prints only the
    		// message and not the event's throwable.
    		LogManager.getLogger(prefix).error(new StringBuffer().append(message).append("\n").append(throwable2StackTrace(throwable)).toString());
    	
    }

    public void error(Throwable throwable){
    	
    		LogManager.getLogger(prefix).error(throwable2StackTrace(throwable));
    	
    }

    public void info(String message){
 
    		LogManager.getLogger(prefix).info(message);
    	
    }
    
    public void warning(String message){
    	
    	LogManager.getLogger(prefix).warn(message);
    
    }

    private static String throwable2StackTrace(Throwable throwable) {
        // A null throwable contributes nothing, so error((Throwable) null) logs an empty message.
        if (throwable == null)
            return "";
        StringWriter stringwriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringwriter));
        return stringwriter.toString();
    }

    /**
     * Later calls use the new prefix, because loggers are looked up on every call rather than
     * held.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
    
}
