package pku.as.kernel;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.digester.CallMethodRule;
import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import pku.as.kernel.loading.ServiceClassLoader;
import pku.as.kernel.mbean.ApplicationMBean;
import pku.as.kernel.mbean.DeployerMBean;
import pku.as.kernel.mbean.ManageableBean;
import pku.as.kernel.mbean.ServiceMBean;
import pku.as.logger.Log;

/**
 * This class implements {@link ServiceManagerMBean},
 * and is the management entity of all services. When
 * running, it create an instance of each service listed
 * in the configuration file, and delegate management tasks
 * such as stopping and starting to services.
 *
 * @see ServiceClassLoader
 **/
public class ServiceManager implements ServiceManagerMBean
{

	/** reference to the mbean server **/
	private MBeanServer mbServer;

	/** services list (containing all services loaded) **/
	private ArrayList serviceList;

	/** beans list (containing all services including children) **/
	private ArrayList beanList;

	/** top level services list **/
	private ArrayList topLevelServices;

	/** reference to classload used to load services **/
	private ServiceClassLoader serviceLoader;

	/** reference to configuration manager **/
	private ConfigManager confManager;

	/** configuration file **/
	private File confFile;

	/** started? **/
	private boolean started = false;

	/** initialized? **/
	private boolean initialized = false;

	/** logger for this class **/
	private static Log logger = new Log("ServiceManager");

	/**
	 * digester for dynamic service adding
	 **/
	private Digester addsrvDigester = null;

	/**
	 * the latest added object instance
	 **/
	private ObjectInstance addedObinst = null;

	/**
	 * create a service manager, with cfile for
	 * configuration, cl used to load services
	 * and mbs the mbean server.
	 *
	 * use configuration property "pkuas.conf.file"
	 * if cfile is null
	 **/
	public ServiceManager(File cfile, ServiceClassLoader cl,
		MBeanServer mbs)
	{
		// A null cl or mbs is accepted here and rejected only later, by init().
		mbServer = mbs;
		serviceLoader = cl;
		confManager = ConfigManager.getInstance();
		confFile = cfile;
		if (confFile == null)
		{
			// Used only when no file was given; if the property is unset, new File(null) throws
			// NullPointerException.
			confFile = new File(confManager.getProperty(
				"pkuas.conf.file"));
		}

		// buildup digester
		addsrvDigester = new Digester();
		// Class attributes in added configurations are resolved through the service class loader,
		// not the caller's.
		addsrvDigester.setClassLoader(cl);
		// service configurations may come from remote callers,
		// so external entities are not resolved
		try
		{
			addsrvDigester.setFeature(
				"http://xml.org/sax/features/external-general-entities",
				false);
			addsrvDigester.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		}
		catch (Exception ex)
		{
			// If the features cannot be set, parsing still goes ahead with the parser's defaults.
			logger.warning("Could not disable external entities: " +
				ex);
		}
		// the same unit as the digester in ServiceRuleSet
		addsrvDigester.addObjectCreate("Service", null, "Class");
		// Name is copied to the bean's name property; Class has no property name, so it only picks
		// the type.
		addsrvDigester.addSetProperties("Service",
			new String[] { "Name", "Class" },
			new String[] { "name" });
		// For a top-level element the parent is this manager, pushed by addService, so the bean
		// lands in topLevelServices.
		addsrvDigester.addSetNext("Service", "addChild",
			"pku.as.kernel.mbean.ManageableBean");
		addsrvDigester.addObjectCreate("Deployer", null, "Class");
		addsrvDigester.addSetProperties("Deployer",
			new String[] { "Name", "Class" },
			new String[] { "name" });
		addsrvDigester.addSetNext("Deployer", "addChild",
			"pku.as.kernel.mbean.ManageableBean");
		addsrvDigester.addObjectCreate("Application", null, "Class");
		addsrvDigester.addSetProperties("Application",
			new String[] { "Name", "Class" },
			new String[] { "name" });
		addsrvDigester.addSetNext("Application", "addChild",
			"pku.as.kernel.mbean.ManageableBean");
		// new service adding part
		addsrvDigester.addRule("Service",
			new CallMethodRule(-1, "addTopLvlService", 2));
		// Parameter 0 is the object on top of the stack, which is the bean just created.
		addsrvDigester.addCallParam("Service", 0, true);
		// for cfg param
		addsrvDigester.addCallParam("Service", 1, "Name");
		addsrvDigester.addRule("Deployer", 
			new CallMethodRule(-1, "addTopLvlDeployer", 2));
		addsrvDigester.addCallParam("Deployer", 0, true);
		// for cfg param
		addsrvDigester.addCallParam("Deployer", 1, "Name");
		addsrvDigester.addRule("Application", 
			new CallMethodRule(-1, "addTopLvlApplication", 2));
		addsrvDigester.addCallParam("Application", 0, true);
		// for cfg param
		addsrvDigester.addCallParam("Application", 1, "Name");

		// add RuleSet
		addsrvDigester.addRuleSet(new ServiceRuleSet());
	}

	/**
	 * {@link ServiceManagerMBean#addService}
	 **/
	public ObjectName addService(String config, boolean doStart)
		throws Exception
	{
		ObjectInstance obinst;

		if (!started)
			throw new Exception("ServiceManager not yet " +
				"started!");

		// synchronize on digester
		synchronized (addsrvDigester)
		{
			// The lock covers the digester and addedObinst, both shared between calls. clear()
			// drops any stack left by an earlier parse, including a failed one.
			addsrvDigester.clear();
			// Pushed as the stack bottom so addChild and the -1 offset rules reach this manager.
			addsrvDigester.push(this);
			// Reset so that a document which registers nothing returns null instead of an earlier
			// result.
			addedObinst = null;

			// parse
			StringReader reader = new StringReader(config);
			// Parse errors propagate to the caller; beans registered before the error stay
			// registered.
			addsrvDigester.parse(reader);
			reader.close();

			// get the added instance
			if (addedObinst == null)
				return null;
			// Taken inside the lock, since another call may overwrite addedObinst afterwards. A
			// refused registration (wrong type, no name, duplicate) has already returned null
			// above.
			obinst = addedObinst;
		}

		// start it if necessary
		if (doStart)
		{
			// Started through the MBeanServer and outside the lock; a failing start propagates,
			// but the bean stays registered.
			mbServer.invoke(obinst.getObjectName(),
				"start", new Object[0],
				new String[0]);
		}

		// return result
		return obinst.getObjectName();
	}

	/**
	 * {@link ServiceManagerMBean#removeService}
	 **/
	public void removeService(ObjectName obName)
		throws Exception
	{
		if (!started)
			throw new Exception("ServiceManager not yet " +
				"started!");

		// first, try to stop it
		try
		{
			// A failing or absent stop() is ignored so that the bean is still unregistered; errors
			// from unregisterMBean propagate.
			mbServer.invoke(obName, "stop", new Object[0],
				new String[0]);
		}
		catch (Exception ex) { }
		// then, remove it from mbeanserver
		mbServer.unregisterMBean(obName);
		// the beans/services lists are left alone
	}

	/**
	 * hook to the digester, should be called
	 * by digester when a service is added
	 * to this ServiceManager.
	 **/
	public void addChild(ManageableBean ob)
	{
		// topLevelServices exists only after init(); beans added here are also stopped by stop().
		topLevelServices.add(ob);
	}

	/**
	 * get a reference to the loaded MBean list
	 **/
	public List getLoadedMBeans()
	{
		// This is the live list of ObjectInstances, not a copy, so later registrations show up in
		// it.
		return serviceList;
	}

	/**
	 * {@link ServiceManagerMBean#init}
	 **/
	public synchronized void init() throws Exception
	{
		// Only a running manager is refused; init() after stop() starts again with empty lists.
		if (started)
			throw new Exception("ServiceManager " +
				"already started!");
		// Created before parsing because the registration callbacks append to these lists during
		// the parse.
		serviceList = new ArrayList();
		beanList = new ArrayList();
		topLevelServices = new ArrayList();

		if (confManager == null)
			throw new Exception("No ConfigManager!");
		if (serviceLoader == null)
			throw new Exception("Service ClassLoader not set!");
		if (mbServer == null)
			throw new Exception("MBeanServer not set!");
		if (confFile == null || !confFile.isFile())
		{
			throw new Exception("Service configuration " +
				"file not found!");
		}

		// digest configuration file
		Digester digester = new Digester();
		digester.addRuleSet(new ServiceRuleSet());
		// Pushed first so the rule set's callbacks reach this manager.
		digester.push(this);
		digester.setClassLoader(serviceLoader);

		logger.info("Parsing service configuration file...");
		try
		{
			digester.parse(confFile);
		}
		catch (SAXException sex)
		{
			// Only SAX errors are wrapped; an IOException while reading the file propagates as is.
			throw new Exception("Invalid configuration " +
				"file!", sex);
		}

		logger.info("Parse complete.");
		// Set only after a complete parse; start() does nothing until then.
		initialized = true;
	}

	/**
	 * register a service (usually a top-level one) to
	 * the MBeanServer. Called via method add-pattern
	 * of digester.
	 *
	 * If aName is given, it is used directly as the
	 * ObjectName; otherwise the name "Service:name="
	 * followed by the bean name is used.
	 *
	 * @see pku.as.kernel.ServiceRuleSet
	 *
	 * @param aName the service's name, may be <code>null</code>
	 **/
	public void registerService( Object aBean, String aName )
		throws Exception
	{
		// A bean of the wrong type is logged and skipped, and the parse goes on.
		if( !( aBean instanceof ServiceMBean ) )
		{
			logger.error( "Object[" + aBean + "] is not " +
				"a Service!" );
			return;
		}

		ServiceMBean sb = (ServiceMBean)aBean;
		try
		{
			ObjectName obname = null;
			// Here aName is a full ObjectName, e.g. "Service:name=Log"; without one, a bean named
			// Naming gets "Service:name=Naming". A malformed name throws and is not caught.
			if( aName != null )
				obname = new ObjectName( aName );
			else
			{
				obname = new ObjectName( "Service:name=" +
					sb.getBeanName() );
			}
			ObjectInstance obinst =
				mbServer.registerMBean(sb, obname);

			// add it to services list and bean list
			serviceList.add(obinst);
			beanList.add( aBean );
		}
		catch( InstanceAlreadyExistsException iaex )
		{
			// A duplicate name is only logged; the bean is not added to the lists.
			logger.warning("Bean " + sb.getBeanName() +
				" already registered:" +
				iaex.toString());
		}
		catch( MBeanRegistrationException ex )
		{
			logger.error("Exception thrown when registering bean " +
				sb.getBeanName() + ":" + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * register a service (usually a top-level one) to
	 * the MBeanServer. Called via method add-pattern
	 * of digester.
	 *
	 * This method is just another version of registerService(),
	 * but be specified as a top-level service. It will be
	 * remembered as the latest added service.
	 *
	 * @see pku.as.kernel.ServiceRuleSet
	 *
	 * @param aName the service's name, may be <code>null</code>
	 **/
	public void addTopLvlService( Object aBean, String aName )
		throws Exception
	{
		if( !( aBean instanceof ServiceMBean ) )
		{
			logger.error( "Object[" + aBean + "] is not " +
				"a Service!" );
			return;
		}

		ServiceMBean sb = (ServiceMBean)aBean;
		try
		{
			ObjectName obname = null;
			if( aName != null )
				obname = new ObjectName( aName );
			else
			{
				obname = new ObjectName( "Service:name=" +
					sb.getBeanName() );
			}
			ObjectInstance obinst =
				mbServer.registerMBean(sb, obname);
			// Set only on success, so addService sees null for a refused bean.
			addedObinst = obinst;

			// add it to services list and bean list
			serviceList.add(obinst);
			beanList.add( aBean );
		}
		catch( InstanceAlreadyExistsException iaex )
		{
			logger.warning("Bean " + sb.getBeanName() +
				" already registered:" +
				iaex.toString());
		}
		catch( MBeanRegistrationException ex )
		{
			logger.error("Exception thrown when registering bean " +
				sb.getBeanName() + ":" + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * register a deployer to the MBeanServer.
	 * This differs from registerService() because
	 * deployer must have a name to be registered.
	 *
	 * @param aName the deployer's name, should not
	 *		be <code>null</code>.
	 **/
	public void registerDeployer( Object aBean, String aName )
		throws Exception
	{
		if( !( aBean instanceof DeployerMBean ) )
		{
			logger.error( "Object[" + aBean + "] is not " +
				"a Deployer!" );
			return;
		}

		DeployerMBean db = (DeployerMBean)aBean;
		try
		{
			ObjectName obname = null;
			// Unlike registerService, aName is just the key value: "ejb" becomes
			// "Deployer:name=ejb".
			if( aName != null )
				obname = new ObjectName( "Deployer:name="
					+ aName );
			else
			{
				// Without a name the deployer is logged and not registered.
				logger.error( "Deployer[" + db + "] " +
					"does not have a name." );
				return;
			}
			ObjectInstance obinst =
				mbServer.registerMBean(db, obname);

			// add it to services list and bean list
			serviceList.add(obinst);
			beanList.add( aBean );
		}
		catch( InstanceAlreadyExistsException iaex )
		{
			logger.warning("Bean " + db.getBeanName() +
				" already registered:" +
				iaex.toString());
		}
		catch( MBeanRegistrationException ex )
		{
			logger.error("Exception thrown when registering bean " +
				db.getBeanName() + ":" + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * register a deployer to the MBeanServer.
	 * This differs from registerService() because
	 * deployer must have a name to be registered.
	 * This method is just another version of
	 * registerDeployer(), but will be remembered
	 * as the lastest added service. the method
	 * can then be called in XML.
	 * 
	 * @see pku.as.kernel.ServiceRuleSet
	 *
	 * @param aName the deployer's name, should not
	 *	be <code>null</code>.
	 **/
	public void addTopLvlDeployer( Object aBean, String aName )
		throws Exception
	{
		if( !( aBean instanceof DeployerMBean ) )
		{
			logger.error( "Object[" + aBean + "] is not " +
				"a Deployer!" );
			return;
		}

		DeployerMBean db = (DeployerMBean)aBean;
		try
		{
			ObjectName obname = null;
			if( aName != null )
				obname = new ObjectName( "Deployer:name="
					+ aName );
			else
			{
				logger.error( "Deployer[" + db + "] " +
					"does not have a name." );
				return;
			}
			ObjectInstance obinst =
				mbServer.registerMBean(db, obname);
			addedObinst = obinst;

			// add it to services list and bean list
			serviceList.add(obinst);
			beanList.add( aBean );
		}
		catch( InstanceAlreadyExistsException iaex )
		{
			logger.warning("Bean " + db.getBeanName() +
				" already registered:" +
				iaex.toString());
		}
		catch( MBeanRegistrationException ex )
		{
			logger.error("Exception thrown when registering bean " +
				db.getBeanName() + ":" + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * register an application (should be the top-level service)
	 * to the MBeanServer.
	 *
	 * @param aBean the service bean
	 * @param aName name of the service, should not be null
	 **/
	public void registerApplication( Object aBean, String aName )
		throws Exception
	{
		if( !( aBean instanceof ApplicationMBean ) )
		{
			logger.error( "Object[" + aBean + "] is not " +
				"an Application!" );
			return;
		}

		ApplicationMBean ab = (ApplicationMBean)aBean;
		try
		{
			ObjectName obname = null;
			// aName is the key value, e.g. "web" becomes "Application:name=web".
			if( aName != null )
				obname = new ObjectName( "Application:name="
					+ aName );
			else
			{
				logger.error( "Application[" + ab + "] " +
					"does not have a name." );
				return;
			}
			ObjectInstance obinst =
				mbServer.registerMBean(ab, obname);

			// add it to services list and bean list
			serviceList.add(obinst);
			beanList.add( aBean );
		}
		catch( InstanceAlreadyExistsException iaex )
		{
			logger.warning("Bean " + ab.getBeanName() +
				" already registered:" +
				iaex.toString());
		}
		catch( MBeanRegistrationException ex )
		{
			logger.error("Exception thrown when registering bean " +
				ab.getBeanName() + ":" + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * register an application (should be the top-level service)
	 * to the MBeanServer.
	 *
	 * This is just another version of registerApplication(),
	 * to be remembered as the latest service.
	 *
	 * @see pku.as.kernel.ServiceRuleSet
	 *
	 * @param aBean the service bean
	 * @param aName name of the service, should not be null
	 **/
	public void addTopLvlApplication( Object aBean, String aName )
		throws Exception
	{
		if( !( aBean instanceof ApplicationMBean ) )
		{
			logger.error( "Object[" + aBean + "] is not " +
				"an Application!" );
			return;
		}

		ApplicationMBean ab = (ApplicationMBean)aBean;
		try
		{
			ObjectName obname = null;
			if( aName != null )
				obname = new ObjectName( "Application:name="
					+ aName );
			else
			{
				logger.error( "Application[" + ab + "] " +
					"does not have a name." );
				return;
			}
			ObjectInstance obinst =
				mbServer.registerMBean(ab, obname);
			addedObinst = obinst;

			// add it to services list and bean list
			serviceList.add(obinst);
			beanList.add( aBean );
		}
		catch( InstanceAlreadyExistsException iaex )
		{
			logger.warning("Bean " + ab.getBeanName() +
				" already registered:" +
				iaex.toString());
		}
		catch( MBeanRegistrationException ex )
		{
			logger.error("Exception thrown when registering bean " +
				ab.getBeanName() + ":" + ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * add a bean to list of beans loaded.
	 **/
	private void addBeanToList( ManageableBean aBean )
	{
		beanList.add(aBean);
	}

	/**
	 * {@link ServiceManagerMBean#start}
	 **/
	public synchronized void start() throws Exception
	{
		if (started)
		{
			logger.error("Already started!");
			return;
		}
		if (!initialized)
		{
			logger.error("Not yet initialized!");
			return;
		}

		// Only top-level beans are started here.
		Iterator iter = topLevelServices.iterator();
		while (iter.hasNext())
		{
			Object ob = iter.next();
			if (!(ob instanceof ManageableBean))
			{
				logger.warning("Object " + ob + "is in " +
					"service list but not an " +
					"instanceof ManageableBean, " +
					"removing.");
				// Entries of the wrong type are removed for good, so stop() never sees them.
				iter.remove();
			}
			else
			try
			{
				((ManageableBean)ob).start();
			}
			catch (Exception ex)
			{
				// One failing bean does not end the loop, and the manager counts as started
				// regardless.
				logger.error("Exception thrown while " +
					"starting Service " +
					((ManageableBean)ob).getBeanName() +
					".");
				ex.printStackTrace();
			}
		}
		started = true;
	}

	/**
	 * {@link ServiceManagerMBean#stop}
	 **/
	public synchronized void stop()
	{
		if (!started)
		{
			logger.error("Not started yet.");
			return;
		}

		Iterator iter = topLevelServices.iterator();
		while (iter.hasNext())
		{
			Object ob = iter.next();
			if (!(ob instanceof ManageableBean))
			{
				logger.warning("Object " + ob + "is in " +
					"service list but not an " +
					"instanceof ManageableBean.");
				continue;
			}

			try
			{
				((ManageableBean)ob).stop();
			}
			catch (Exception ex)
			{
				// Failures are only logged so that every remaining bean still gets stop().
				logger.error("Exception thrown when " +
					"invoking stop() on " +
					((ManageableBean)ob).getBeanName() +
					": " + ex);
			}
		}

		// Cleared even if some beans failed to stop, so init() may run again.
		started = false;
	}

	/**
	 * {@link ManageableBean#getBeanName}
	 **/
	public String getBeanName()
	{
		return "ServiceManager";
	}
}
