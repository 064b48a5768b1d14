/*
 * Shared constants: shutdown port, server name, and names of the config files read from conf.
 */
package pku.as.kernel;

/**
 * 存放全局各量
 */
public final class Constants
{
	
	public final static int DEFAULT_SHUTDOWN_PORT = 8019; 
	public final static String CONFIG_FILE = "pkuas.properties";
	
	public final static String SERVICE_CONF_FILE = "services.xml";
	public final static String SERVER_NAME = "PKUAS V2005";
}
