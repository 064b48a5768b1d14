/*
 * Boots, starts and stops the application server. The constructor finds the home directory, loads
 * conf properties, creates working directories and builds a ServiceClassLoader over the jars under
 * libs. It then creates the ServiceManager and, by reflection through that loader, the
 * ApplicationManager. startup must follow: it registers kernel MBeans, opens the HTML adaptor and
 * JRMP registry, starts services, loads applications and the deploy thread, then the JSR77
 * manager. shutdown stops applications, services, the adaptor and logging; fatal errors exit the
 * JVM with distinct codes.
 */
package pku.as.kernel;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import com.sun.jdmk.comm.AuthInfo;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import pku.as.kernel.loading.ServiceClassLoader;
import pku.as.logger.Log;
import pku.as.logger.LogManager;
import pku.as.logger.management.ConsoleLoggerConfig;
import pku.as.logger.management.FileLoggerConfig;
import pku.as.naming.jrmp.JRMPRegistry;

/**
 * 服务器的入口类，整个服务器的启动、和关闭由此类完成
 * 元素说明:
 * serviceLoader为pku.as.kernel.loading.ServiceClassLoader，承担加载类、资源、服务等功能
 */
public final class Main
{

	/**
	 * Loader for everything under libs; set by buildClassLoader and installed as context class
	 * loader in each phase that loads server classes.
	 */
	private ServiceClassLoader serviceLoader = null;
	private MBeanServer mbServer = null;
	private ServiceManager serviceManager = null;
	private ConfigManager configManager = null;
	private Object appManager = null;
	private HtmlAdaptorServer htmlAdaptor = null;
    
	/**
	 * Parent of serviceLoader: the loader that loaded Main itself.
	 */
	private static ClassLoader parentLoader = null;
	
	
	/**
	 * binDir, confDir and libDir are set by checkRootDir for each candidate home; outside it only
	 * libDir is read, by buildClassLoader.
	 */
	private File binDir;
	private File confDir;
	private File libDir;
	private File appDir;
	private File logDir;
	private File repositoryDir;

	private Log logger;

/**
 * 构造并初始化服务器
 */
public Main()
{
	System.out.println( "PKUAS V2005 initializing..." );
		
	// Main's own Class is looked up by name and cached in mainClass; its loader becomes the parent
	// of serviceLoader.
	parentLoader = ( mainClass == null ? ( mainClass = classForName( "pku.as.kernel.Main" ) ) : mainClass ).getClassLoader();
	// init must run first: it fills libDir, which buildClassLoader scans, and exits the JVM if no
	// home directory is found.
	init();
	
	buildClassLoader();
	// The caller's context loader is saved so it can be restored once the managers are built.
	ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
	Thread.currentThread().setContextClassLoader( serviceLoader );
	
	// Logging starts only after init has set properties such as pkuas.log and the loader is
	// installed; logger is unusable before this line.
	LogManager.getLogManager().start();
	logger = new Log("Main");
    

	mbServer = MBServerRetriever.getMBeanServer();
	serviceManager = new ServiceManager( null, serviceLoader, mbServer );
	try
	{
		// Any failure here is fatal and exits with code 4.
		serviceManager.init( );
	}
	catch(Exception e)
	{
		logger.error( "Fatal error encountered during ServiceManager init: " + e.toString() );
		e.printStackTrace();
		System.exit( 4 );
	}
	
	try
	{
		// ApplicationManager is loaded through serviceLoader and held only as Object, so its
		// constructor and every later call on it go through reflection; failure exits with code 5.
		Class amclass = serviceLoader.loadClass( "pku.as.application.ApplicationManager" );
		Constructor cons = amclass.getConstructor( new Class[] { mbServerClass == null ? (mbServerClass = classForName( "javax.management.MBeanServer" )) : mbServerClass } );
		appManager = cons.newInstance( new Object[] { mbServer } );
	}
	catch(Exception e)
	{
		logger.error( "Fatal error encountered during ApplicationManager init: " + e.toString() );
		System.exit( 5 );
	}

	logger.info( "Initialization phase complete." );
	// Restores the saved loader; startup and shutdown install serviceLoader again themselves.
	Thread.currentThread().setContextClassLoader( oldLoader );


}

/**
 * 启动服务器
 */
public void startup()
{
	// Installs serviceLoader for the rest of this thread; unlike the constructor, it is not
	// restored afterwards.
	Thread.currentThread().setContextClassLoader( serviceLoader );

	try
	{
		//注册各个MBean
		logger.info( "Registering kernel MBeans..." );
		// The class loader and service manager are registered under fixed names in the Kernel
		// domain.
		mbServer.registerMBean( serviceLoader, new ObjectName("Kernel:name=ServiceClassLoader" ) );
		mbServer.registerMBean( serviceManager, new ObjectName( "Kernel:name=ServiceManager" ) );
		// the logger config MBeans name themselves Logger:name=...LoggerConfig
		mbServer.registerMBean( new ConsoleLoggerConfig(), null );
		mbServer.registerMBean( new FileLoggerConfig(), null );

		// HTML adaptor on 8082 with the Shutdown MBean that pku.as.Shutdown invokes through it; its
		// pages ask for the login pkuas.jmx.user / pkuas.jmx.password of pkuas.properties
		mbServer.registerMBean( new ShutdownControl( Integer.parseInt( getShutdownPort() ) ), new ObjectName( "DefaultDomain:type=Shutdown" ) );
		htmlAdaptor = new HtmlAdaptorServer( 8082, new AuthInfo[] { new AuthInfo( configManager.getProperty( "pkuas.jmx.user" ), configManager.getProperty( "pkuas.jmx.password" ) ) } );
		mbServer.registerMBean( htmlAdaptor, new ObjectName( "Adaptor:name=html,port=8082" ) );
		htmlAdaptor.start();
		
		// The application manager names itself: getObjectName is called reflectively and its
		// string form parsed into an ObjectName, which is also passed to JSR77Manager below.
		Method m = appManager.getClass().getMethod("getObjectName", new Class[]{});
		Object result = m.invoke( appManager, new Object[]{} );
		
		ObjectName appObName = new ObjectName( result.toString() );
		mbServer.registerMBean( appManager, appObName );

		//开启JRMPRegistry
		JRMPRegistry jrmpregistry = new JRMPRegistry();
		jrmpregistry.setPort(2001);
		jrmpregistry.start();
		
		//启动ServiceManager
		logger.info( "Starting the Service Manager..." );
		// An exception from starting services reaches the outer catch and exits with code 3.
		serviceManager.start();
		logger.info( "Service Manager started." );
		
		//启动ApplicationManager
		try
		{
			logger.info( "Starting Application Manager..." );
			// Applications are loaded before the deploy thread is started.
			Method met = appManager.getClass().getMethod("loadApplications");
			met.invoke( appManager, new Object[] {} );
			logger.info( "Application Manager started." );

			//开启自动发布线程
			logger.info( "Starting auto-deploy thread..." );
			// The deploy thread is read from the public field pkuasDeployThread and given
			// serviceLoader as context loader before start, so code it runs resolves classes
			// through serviceLoader.
			Field f = appManager.getClass().getField("pkuasDeployThread");
			Thread t = (Thread) f.get( appManager );
			t.setContextClassLoader( serviceLoader );
			t.start();
			logger.info( "Auto-deploy thread started." );
		}
		catch(NoSuchFieldException e)
		{
			e.printStackTrace();
			System.exit( 3 );
		}
		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
			System.exit( 3 );
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
			System.exit( 3 );
		}
		catch(InvocationTargetException e)
		{
			e.printStackTrace();
			System.exit( 3 );
		}
		
		//装入管理模块
		
		logger.info( "Starting JSR77 Manager..." );
		// JSR77Manager is built through its (MBeanServer, ServiceManager, ObjectName) constructor
		// and receives the application manager's name.
		Class clazz = serviceLoader.loadClass("pku.as.management.JSR77Manager");
		Constructor cons = clazz.getConstructor( new Class[]{ 
									mbServerClass == null ? (mbServerClass = classForName( "javax.management.MBeanServer" )) : mbServerClass,
									serviceManagerClass == null ? (serviceManagerClass = classForName( "pku.as.kernel.ServiceManager" )) : serviceManagerClass, 
									objectNameClass == null ? (objectNameClass = classForName( "javax.management.ObjectName" )) : objectNameClass
								} );
		Object jsr77mgr = cons.newInstance( new Object[]{ mbServer, serviceManager, appObName } );
		// A null parameter array is treated as empty, so this finds the no-argument start method.
		Method method = clazz.getMethod("start", null);
		method.invoke( jsr77mgr, new Object[]{} );
		logger.info( "JSR77 Manager started." );

		// Counts MBeans in the SingleDomain domain; the number is only logged.
		ObjectName pattern = new ObjectName(  "SingleDomain" + ":" + "*" );
		Set appSet = mbServer.queryNames( pattern, null );
		logger.info( "Total JSR77 MBeans: " + appSet.size() );

				
		logger.info( "PKUAS V2005 started!" );

	}
	catch(Exception e)
	{
		// Any other exception, such as a failed MBean registration, class load or JSR77 start, is
		// fatal with exit code 3.
		logger.error( "\nFatal error occured during startup phase: \n" + e.toString() + "\nAborting...\n" );
		e.printStackTrace();
		System.exit( 3 );
	}
}

/**
 * 构造ClassLoader
 */
private void buildClassLoader()
{
	try
	{
		// Collects jar files under libs and its subdirectories, as selected by LibDirFilter.
		ArrayList jars = getAllJars( libDir, new LibDirFilter() );
			
		URL[] jarurls = new URL[ jars.size() ];
		StringBuffer cpsb = new StringBuffer();

		// java.class.path is rebuilt as the JVM's own class path followed by each collected jar,
		// every entry ending in the separator; with class path boot.jar and one jar
		// /srv/libs/a.jar on a Unix-like system the result is boot.jar:/srv/libs/a.jar: .
		String jcp = System.getProperty( "java.class.path" );
		if(jcp != null)
		{
			cpsb.append( jcp );
			cpsb.append( File.pathSeparator );
		}
			
		int c = 0;
		Iterator iter = jars.iterator();
		while( iter.hasNext() )
		{
			Object ob = iter.next();
			if( ! (ob instanceof File) )
			{
				System.out.println( "Warning: Non-File object injected into jar List, possible data structure corruption." );
				continue;
			}
			File jarfile = (File)ob;
				
			// Canonical paths make every class path entry absolute.
			cpsb.append( jarfile.getCanonicalPath() );
			cpsb.append(File.pathSeparator);
				
			// c counts only File entries, so URLs are packed from index 0.
			jarurls[ c ] = jarfile.toURI().toURL();
			c++;
		}
		System.setProperty( "java.class.path", cpsb.toString() );

		// Main's loader becomes the parent of the new loader.
		serviceLoader = new ServiceClassLoader( jarurls, parentLoader );
	}
	catch( Exception e )
	{
		// Any failure here, such as a path that cannot be made canonical, exits with code 3.
		System.err.println( "\nFatal error occured during ClassLoader building phase: " );
		e.printStackTrace();
		System.err.println( "Aborting..." );
		System.exit( 3 );
	}
}

/**
 * 从某一目录中过滤指定的Filter，并返回File对象列表
 */
private ArrayList getAllJars( File dir, FileFilter filter )
{
	// A non-directory yields null rather than an empty list.
	if(! dir.isDirectory() )
		return null;

	ArrayList result = new ArrayList();
	// Subdirectories pass the filter too, so each accepted one is scanned recursively and its jars
	// merged; order follows listFiles, which is unspecified.
	File[] files = dir.listFiles( filter );
	for( int i = 0; i < files.length; i++ )
	{
		if( files[i].isDirectory() )
		{
			result.addAll( getAllJars( files[i], filter ) ); //以递归方式扫描子目录
		}
		else
			result.add( files[i] );
	}
	
	return result;
}

/**
 * 检查指定路径是否有效
 */
private boolean checkRootDir(File rootFile)
{
	// Validates one candidate home directory and, once it has bin, conf and libs, loads its
	// configuration and records paths as system properties.
	try
	{
		// A null candidate, as when PKUAS_HOME is unset, is rejected here.
		if(rootFile == null || !rootFile.isDirectory() )
		{
			return false;
		}
			
		binDir = new File( rootFile, "bin" );
		confDir = new File( rootFile, "conf" );	
		libDir = new File( rootFile, "libs" );
		
		// Returning false lets init try the next candidate; the fields keep this candidate's paths
		// until then.
		if( !binDir.isDirectory() || !confDir.isDirectory() || !libDir.isDirectory())
		{
			return false;
		}
		
		// From here the candidate is accepted: failures throw RuntimeException, which the
		// IOException handler below does not catch, so init aborts with exit code 2 instead of
		// trying another directory.
		ConfigManager.init( confDir );
		configManager = ConfigManager.getInstance();
		if(configManager == null)
			throw new RuntimeException( "Could not initialize ConfigManager, check your " + Constants.CONFIG_FILE + " file." );
			
		String strlocal = configManager.getProperty( "pkuas.localhost" );
		// A missing, empty or literal localhost value is replaced by the address getLocalHost
		// resolves for this machine, and written back.
		if(strlocal == null || strlocal.equals("") || strlocal.equals( "localhost" ) )
		{
			strlocal = InetAddress.getLocalHost().getHostAddress();
			configManager.setProperty( "pkuas.localhost", strlocal );
		}
			
		configManager.setProperty( "pkuas.lib", libDir.getCanonicalPath() );
		configManager.setProperty( "ConfigHome", confDir.getCanonicalPath() );
		
		//设置认证配置文件
		File auth = new File( confDir, "auth.conf" );
		// auth.conf, services.xml, jrmp.policy and manage-config.properties are all required under
		// conf.
		if( !auth.exists() )
		{
			throw new RuntimeException( "Required file auth.conf not found in " + confDir );
		}

		// java.security.auth.login.config and java.security.policy are the standard JAAS and
		// security-policy system properties, so these files take effect when a login context or
		// security manager is used.
		configManager.setProperty( "java.security.auth.login.config", auth.getCanonicalPath() );
		
		//设置服务配置文件
		File serviceConf = new File( confDir, Constants.SERVICE_CONF_FILE );
		if( !serviceConf.exists() )
		{
			throw new RuntimeException( Constants.SERVICE_CONF_FILE + " not found in " + confDir );
		}
		
		configManager.setProperty( "pkuas.conf.file", serviceConf.getCanonicalPath() );

		//设置策略文件
		File jrmp = new File( confDir, "jrmp.policy" ); 
		if( !jrmp.exists() )
		{
			throw new RuntimeException( "jrmp.policyl not found in " + confDir); 
		}
		
		configManager.setProperty( "java.security.policy", jrmp.getCanonicalPath() );

		//设置Manage配置文件
		File manageconfig = new File( confDir, "manage-config.properties" ); 
		if( !manageconfig.exists() )
		{
			throw new RuntimeException( "pkuas.manageconf.file not found in " + confDir); 
		}
		
		configManager.setProperty( "pkuas.manageconf.file", manageconfig.getCanonicalPath() );

		return true;
	}
	catch(IOException e)
	{
		// Only an IOException, such as from getCanonicalPath or getLocalHost, maps to false and
		// lets init fall back.
		return false;
	}
}

/**
 * 尽量以创建父目录的方法创建一个文件夹，如果失败则抛出Exception
 */
private void makeDir( File dir ) throws Exception
{
	// A plain file at the path is deleted so the directory can take its place; if deletion fails
	// an exception is thrown.
	if(dir.isFile() )
	{
		if((!dir.delete()))
		{
			throw new Exception( "File " + dir + " is in the way, remove it." );				
		}
	}
		
	// mkdirs also creates missing parents; an existing directory is left as is.
	if( !dir.exists() )
	{
		if( !dir.mkdirs() )
		{
			throw new Exception( "Directory " + dir + " can not be created." );
		}			
	}
}

/**
 * 准备根目录下的各个子目录是否存在
 */
private void prepareRootDir(File homePath) throws Exception
{
    // Creates the writable tree under home (logs, application, repository with
    // deployed/RMIOverJRMP and store) and publishes each canonical path as a pkuas.* property.
    logDir = new File( homePath, "logs" );
	makeDir( logDir );
	configManager.setProperty( "pkuas.log", logDir.getCanonicalPath() );
        
    appDir = new File( homePath, "application" );
	makeDir( appDir );
	configManager.setProperty( "pkuas.application", appDir.getCanonicalPath() );

	File repositoryDir = new File( homePath, "repository" );
	makeDir( repositoryDir );
	configManager.setProperty( "pkuas.repository", repositoryDir.getCanonicalPath() );
        
	File deployedDir = new File( repositoryDir, "deployed" );
	makeDir( deployedDir);
	configManager.setProperty( "pkuas.deployed", deployedDir.getCanonicalPath() );
        
	File storeDir = new File( repositoryDir, "store" );
	makeDir( storeDir );
	configManager.setProperty( "pkuas.store", storeDir.getCanonicalPath() );

	File rmiDir = new File( deployedDir, "RMIOverJRMP");
	makeDir( rmiDir );
	configManager.setProperty( "pkuas.stubs", rmiDir.getCanonicalPath() ); 
}

/**
 * 对服务器进行初始化操作
 */
private void init()
{
	File homePath = null;
		
	try
	{

		// PKUAS_HOME is read as a JVM system property, not an environment variable.
		String asHome = System.getProperty("PKUAS_HOME");
		if( asHome != null)
		{
			homePath = new File( asHome );
		}

		// Candidates are tried in order: PKUAS_HOME, the current directory, then its parent.
		if(!checkRootDir( homePath ))
		{
			homePath = new File( "." ).getCanonicalFile();
		}

		if(!checkRootDir( homePath ))
		{
			homePath = new File( ".." ).getCanonicalFile();
		}
			
		// If the parent also fails, the JVM exits with code 1.
		if(!checkRootDir( homePath ))
		{
			System.err.println( "Unable to find PKUAS root directory. Make sure you have set the \"PKUAS_HOME\" System property correct." );
			System.exit(1);
		}

		// prepareRootDir runs only after a candidate has passed, since it writes through
		// configManager.
		prepareRootDir( homePath );
		configManager.setProperty( "PKUAS_HOME", homePath.getCanonicalPath() );
		configManager.setProperty( "web.home", homePath.getCanonicalPath() );
		// javax.rmi reads this property to choose its PortableRemoteObject delegate class.
		configManager.setProperty( "javax.rmi.CORBA.PortableRemoteObjectClass", "pku.as.communication.proxy.PortableRemoteObjectImpl" );
	}
	catch( Exception e )
	{
		// Any exception in these steps exits with code 2.
		System.err.println( "\nFatal error encountered during init phase: " );
		System.err.println(homePath.getAbsolutePath());
		e.printStackTrace();
		System.err.println( "Aborting..." );
		System.exit( 2 );
	}
}

/**
 * 返回关闭端口，Bootstrap通过反射调用
 */
public String getShutdownPort()
{
	// Always 8019 as a string; startup parses it back to an int for ShutdownControl.
	return String.valueOf( Constants.DEFAULT_SHUTDOWN_PORT );
}

private void checkLicense()
{
	
}

/**
 * 停止服务器
 */
public void shutdown()
{
	// Installs serviceLoader as startup does and leaves it set.
	Thread.currentThread().setContextClassLoader( serviceLoader );
	
	logger.info( "Shutdown command received." );
	logger.info( "PKUAS V2005 shutting down..." );
		
	logger.info( "Shutting down applications..." );
	
	// A failure stopping applications is only logged, so services still stop.
	try
	{
		Method m = appManager.getClass().getMethod("stopApplications", new Class[] {});
		m.invoke(appManager, new Object[] {}); 
	}
	catch( Exception e )
	{
		logger.error( "Error occured during applicaion shutdown: " + e.toString() );
	}
	
	logger.info( "Shutting down services..." );	
	// Services stop after applications, and logging stops last so earlier messages can still be
	// logged.
	serviceManager.stop();

	// htmlAdaptor is null if startup never reached its creation.
	if( htmlAdaptor != null )
		htmlAdaptor.stop();

	//shutdown log manager
	LogManager.getLogManager().stop();
	
	System.out.println("PKUAS V2005 halted.");
}


/**
 * Accepts every subdirectory except one named kernel, and files ending in .jar except
 * pkuas-kernel.jar in any letter case; the .jar check is case-sensitive, so a.JAR is rejected.
 */
private class LibDirFilter implements FileFilter
{
		
	public boolean accept( File pathname )
	{
		if( pathname.isDirectory() )
		{
			if(pathname.getName().equals("kernel"))
				return false;
			
			return true;
		}

		String name = pathname.getName();
		if( name.equalsIgnoreCase("pkuas-kernel.jar") ) //非法，直接返回失败
			return false;
			
		if( name.endsWith(".jar") )
			return true;
		else
			return false;
	}
}



/**
 * Cached Class objects, filled on first use by the ternaries above through classForName.
 */
static Class mainClass, mbServerClass, serviceManagerClass, objectNameClass;
/**
 * Loads a class by name; ClassNotFoundException becomes NoClassDefFoundError with the original as
 * its cause.
 */
static Class classForName(String className)
{
  try
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  catch (Throwable exc)
  {
    // rethrow throws exc unchanged; its RuntimeException return type only lets callers write
    // throw.
    throw rethrow(exc);
  }
}
/**
 * The cast to T is erased, so any Throwable, checked or not, is thrown as is without being
 * declared.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
  throw (T) thrown;
}
}
