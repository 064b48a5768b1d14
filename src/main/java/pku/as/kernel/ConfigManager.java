/*
 * Loads the properties file from the conf directory into one shared Properties object and copies
 * every key into JVM system properties, so each value can be read through getInstance() or
 * System.getProperty. init must run before getInstance, which otherwise returns null; a failed
 * load also leaves it null.
 */
package pku.as.kernel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public final class ConfigManager
{

	private Properties config = null;
	private static ConfigManager manager = null;
	
	
/**
 * 从指定的配置文件中读取属性
 */
private ConfigManager(File conf) throws IOException
{
	config = new Properties();	
	InputStream is = new BufferedInputStream(new FileInputStream(conf));

	config.load(is);
	// Copies every loaded key into system properties, overwriting any value already set on the JVM
	// command line.
	Enumeration enur = config.propertyNames();
	while( enur.hasMoreElements() ) //将所有属性都加入到系统环境属性中
	{
		String key = (String)enur.nextElement();
		System.setProperty(key, config.getProperty(key));
	}
}
		
/**
 * 初始化ConfigManager
 */
public static void init( File confDir )
{
	try
	{
		File confFile = new File( confDir, Constants.CONFIG_FILE );
		manager = new ConfigManager( confFile );
	}
	catch(IOException e)
	{
		manager = null;
	}
	
}

/**
 * 获得ConfigManager实例
 */
public static ConfigManager getInstance()
{		
	return manager;
}

/**
 * 获得环境变量
 */
public String getProperty( String key )
{
	return config.getProperty( key );
}

/**
 * 设置环境变量
 */
public void setProperty( String key, String value )
{
	// Writes to both maps so the instance view and the system properties stay in step.
	config.setProperty( key, value );
	System.setProperty( key, value );
}
}
