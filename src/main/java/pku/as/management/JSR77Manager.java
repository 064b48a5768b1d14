/*
 * Builds and maintains a JSR-77 style tree of MBeans in a JMX server. The tree holds one domain,
 * server and JVM, resource objects that mirror loaded kernel services, and application objects
 * with their web modules, EJB modules and EJBs. startService runs the steps in a fixed order, and
 * the shared m_server object collects the resource and deployed-object names and supplies the
 * server name used as a parent key. deploy, undeploy and redeploy forward to the application
 * manager MBean through JMX and then build or remove the matching application subtree.
 * createResource and removeResource do the same for single services, logging failures and
 * returning false.
 */
package pku.as.management;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import pku.as.kernel.ServiceManager;
import pku.as.logger.Log;
import pku.as.management.config.ConfigManager;
import pku.as.management.j2ee.EJB;
import pku.as.management.j2ee.EJBModule;
import pku.as.management.j2ee.EntityBean;
import pku.as.management.j2ee.J2EEApplication;
import pku.as.management.j2ee.J2EEDomain;
import pku.as.management.j2ee.J2EEManagedObject;
import pku.as.management.j2ee.J2EEServer;
import pku.as.management.j2ee.JDBCDataSource;
import pku.as.management.j2ee.JDBCDriver;
import pku.as.management.j2ee.JDBCResource;
import pku.as.management.j2ee.JMSResource;
import pku.as.management.j2ee.JNDIResource;
import pku.as.management.j2ee.JTAResource;
import pku.as.management.j2ee.JVM;
import pku.as.management.j2ee.JavaMailResource;
import pku.as.management.j2ee.MessageDrivenBean;
import pku.as.management.j2ee.RMI_IIOPResource;
import pku.as.management.j2ee.StatefulSessionBean;
import pku.as.management.j2ee.StatelessSessionBean;
import pku.as.management.j2ee.WebModule;

/**
 * <p>
 * Title: the Implementation of JSR77Manager
 * </p>
 * <p>
 * Description: the manager to register JSR77 Mbeans
 * </p>
 */
public class JSR77Manager extends J2EEManagedObject implements JSR77ManagerMBean {

	private static final long serialVersionUID = 6659012358136610665L;

	private Log m_log;

	/**
	 * The JMX server that every MBean of the tree is registered in, and through which service and
	 * application MBeans are read by name.
	 */
	private MBeanServer m_Jmxserver;

	/**
	 * Supplies the loaded kernel service MBeans that createResources turns into JSR-77 resources.
	 */
	private ServiceManager m_srvManager;

	/**
	 * Name of the application manager MBean, reached only through invoke and getAttribute calls.
	 */
	private ObjectName m_appManager;

	private static final String JSR77_MANAGER_NAME = "PKUAS_JSR77_Manager";

	private J2EEDomain m_domain;

	/**
	 * Set by myInit; later methods read it for the server name used as a parent key and as the
	 * holder of resource and deployed-object lists, so myInit must run first.
	 */
	private J2EEServer m_server;

	private JVM m_jvm;

	/**
	 * Guards creation of the single jdbcResource; JDBC pool data sources in createResource are
	 * added under it, so it must exist before any pool is handled.
	 */
	private boolean JDBC_INIT = false;

	private JDBCResource jdbcResource;

	/**
	 * Supplies the attribute-name arrays copied from kernel services onto JDBC data source and JTA
	 * resources.
	 */
	private ManagementConstants m_constants;

	/** Creates a new instance of JSR77Manager */
	public JSR77Manager(MBeanServer p_server, ServiceManager p_srvLoader, ObjectName p_appManager) {
		super("JSR77Manager", JSR77_MANAGER_NAME);
		m_Jmxserver = p_server;
		m_srvManager = p_srvLoader;
		m_appManager = p_appManager;
		m_constants = ManagementConstants.getInstance();
		m_log = new Log("JSR77Manager");
	} // end JSR77Manager Constructor

	protected void startService() throws Exception {		
		// myInit creates m_server and m_jvm, which the resource and application steps use, and
		// registerManager comes last, so this manager appears in the JMX server only after the
		// tree below it is built.
		myInit();
		createResources();
		createDeployedObjects();
		registerManager();
	}// end StartService

	public void myInit() {
		try {
			// Lets JMX invoke calls reach getter methods as operations, which the later invoke
			// calls for getServiceName, getDriverClassName and getAppList rely on.
			System.setProperty("jmx.invoke.getters", "enable");
			
			setObjectName();
			System.out.println("j2eetype is:" + getJ2eeType());
			// The domain, server and JVM are linked by ObjectName before registration: the domain
			// lists the server, and the server lists the JVM.
			m_domain = J2EEDomain.createDomain("SingleDomain");
			m_server = J2EEServer.createServer("PKUAS_Server");
			m_jvm = JVM.createJVM("Running_JVM", m_server.getName());
			m_domain.addServer(m_server.getObjectName());
			m_server.setServerVendor("PKU-Bell Lab");
			m_server.setServerVersion("PKUAS 2005");
			m_server.addJavaVM(m_jvm.getObjectName());
			// Registration failures are printed and not rethrown, so startup continues with the
			// objects still held in the fields.
			m_Jmxserver.registerMBean(m_domain, m_domain.getObjectName());
			m_Jmxserver.registerMBean(m_jvm, m_jvm.getObjectName());
			m_Jmxserver.registerMBean(m_server, m_server.getObjectName());

		} catch (InstanceAlreadyExistsException ex1) {
			System.out.println("here is the problem");
			ex1.printStackTrace();
		} catch (MBeanRegistrationException ex2) {
			ex2.printStackTrace();
		} catch (NotCompliantMBeanException ex3) {
			ex3.printStackTrace();
		}
	}//end myInit

	public void registerManager() {
		try {
			System.out.println("before register" + getJ2eeType());
			System.out.println(getObjectName());
			m_Jmxserver.registerMBean(this, this.getObjectName());
		} catch (InstanceAlreadyExistsException ex2) {
			ex2.printStackTrace();
		} catch (MBeanRegistrationException ex3) {
			ex3.printStackTrace();
		} catch (NotCompliantMBeanException ex4) {
			ex4.printStackTrace();
		}
	}// end registerManager

    /**
     * @param type the j2eeType key property to look for
     * @return the first resource of the server with that j2eeType, or null
     */
    public ObjectName getJ2EEResourceObj(String type) {
        // Linear scan comparing each resource's j2eeType key; the first match is returned, and a
        // null type matches nothing, giving null.
        ArrayList t_list = m_server.getResources();
        Iterator t_it = t_list.iterator();
        ObjectName targetObj = null;
        while (t_it.hasNext()) {
            ObjectName t_obj = (ObjectName) t_it.next();
            if (type != null && type.equals(t_obj.getKeyProperty("j2eeType"))) {
                targetObj = t_obj;
                break;
            } else
                continue;
        }
        return targetObj;
    }

	private int getServiceNo(String name) {
		// Exact names only, except JDBC pools, which match on the prefix, so "JdbcPool:name=ds1"
		// gives 2, while null or any unlisted name gives 0.
		int no = 0;
		if (name != null && name.equals("Service:name=Communication"))
			no = 1; // rmi_iiop
		else if (name != null && name.startsWith("JdbcPool:name="))
			no = 2; // jdbc
		else if (name != null && name.equals("Service:name=MessageService"))
			no = 3; // javamessage
		else if (name != null && name.equals("Service:name=Naming"))
			no = 4; // jndi
		else if (name != null && name.equals("Service:name=SecurityService"))
			no = 5; // jacc/jcc
		else if (name != null && name.equals("Service:name=Transaction"))
			no = 6; // jta
		else if (name != null && name.equals("Service:name=WebContainer[Tomcat4]"))
			no = 7; // jsp & servlet
		else if (name != null && name.equals("Service:name=JavaMailService"))
			no = 8; // javaMail
		return no;
	}

	public void createResources() {
        // 创建 jdbcResource
        if (!JDBC_INIT) {
            // Only the first call creates jdbcResource and adds it to the server; later calls keep
            // the same object.
            jdbcResource = JDBCResource.createJDBCResource(m_Jmxserver, "JDBCDataService", m_server.getName());
            m_server.addResource(jdbcResource.getObjectName());
            JDBC_INIT = true;
        }

        // 创建 JSR77 Resources
        List s_beans = m_srvManager.getLoadedMBeans();
        Iterator itor = s_beans.iterator();
        while (itor.hasNext()) {
            ObjectInstance s_objInstance = (ObjectInstance) itor.next();
            ObjectName s_objName = s_objInstance.getObjectName();
            try {
                // A failure for one service is logged, and the loop goes on with the next.
                createResource(s_objName);
            } catch (Exception ex) {
                m_log.error("Create " + s_objName + "'s JSR77 MBean failed." + "Exception is " + ex.getClass());
            }
        }//end while
	}

    public boolean createResource(ObjectName s_objName) {
        try {
            // Cases 0, 5 and 7 create nothing and still return true.
            switch (getServiceNo(s_objName.toString())) {
                case 1://"Communication"
                    RMI_IIOPResource rmi_iiopResource = RMI_IIOPResource.createRMI_IIOPResource(m_Jmxserver, "RMI/IIOP Communication", m_server.getName(), s_objName.toString());
                    m_server.addResource(rmi_iiopResource.getObjectName());
                    break;
                case 2://"JdbcPool"
                    String rawDataSourceName = (String) m_Jmxserver.invoke(s_objName, "getServiceName", new Object[]{}, new String[]{});
                    // Keeps only the text after the last ']', so "[pool]jdbc/ds" gives "jdbc/ds";
                    // with no ']', lastIndexOf gives -1 and the whole string is kept.
                    String dataSourceName = rawDataSourceName.substring(rawDataSourceName.lastIndexOf(']') + 1);

                    JDBCDataSource jdbcDataSource = JDBCDataSource.createJDBCDataSource(m_Jmxserver, dataSourceName, s_objName.toString(), jdbcResource.getName(), m_server.getName());
                    // Copies the pool attributes named in JDBCDataSourceAttributes; JMX
                    // setAttributes reports which attributes it set rather than throwing for each
                    // one it could not set.
                    m_Jmxserver.setAttributes(jdbcDataSource.getObjectName(), m_Jmxserver.getAttributes(s_objName, m_constants.JDBCDataSourceAttributes));
                    String driverName = (String) m_Jmxserver.invoke(s_objName, "getDriverClassName", new Object[]{}, new String[]{});
                    JDBCDriver jdbcDriver = JDBCDriver.createJDBCDriver(driverName, m_server.getName());
                    jdbcDataSource.setJdbcDriver(jdbcDriver.getObjectName());
                    jdbcResource.addJdbcDataSource(jdbcDataSource.getObjectName());
                    // The driver MBean is registered only when no MBean with its name exists, so
                    // pools whose drivers yield the same ObjectName share one driver instead of
                    // raising InstanceAlreadyExistsException.
                    Set t_set = m_Jmxserver.queryMBeans(jdbcDriver.getObjectName(), null);
                    if (t_set.isEmpty())
                        m_Jmxserver.registerMBean(jdbcDriver, jdbcDriver.getObjectName());
                    break;
                case 3://"MessageService"
                    JMSResource jmsResource = JMSResource.createJMSResource(m_Jmxserver, "JavaMessageService", m_server.getName(), s_objName.toString());
                    m_server.addResource(jmsResource.getObjectName());
                    break;
                case 4://"NamingService"
                    // Unlike the other resources, the JNDI resource is passed the service's
                    // ObjectName itself and is registered here directly.
                    JNDIResource jndiResource = JNDIResource.createJNDIResource("NamingService", m_server.getName(), s_objName);
                    m_server.addResource(jndiResource.getObjectName());
                    m_Jmxserver.registerMBean(jndiResource, jndiResource.getObjectName());
                    break;
                case 5://"SecurityService"
                    break;
                case 6://"Transaction Service"
                    JTAResource jtaResource;
                    jtaResource = JTAResource.createJTAResource(m_Jmxserver, "Transaction Service", m_server.getName(), s_objName.toString());
                    m_Jmxserver.setAttributes(jtaResource.getObjectName(), m_Jmxserver.getAttributes(s_objName, m_constants.JTAAttributes));
                    m_server.addResource(jtaResource.getObjectName());
                    break;
                case 7: //WebContainer
                    break;
                case 8: //JavaMail
                    // The mail service's JNDIName names the new resource and is also set on it;
                    // Password and User are then copied across.
                    String mailName = (String) m_Jmxserver.getAttribute(s_objName, "JNDIName");
                    JavaMailResource javamail = JavaMailResource.createJavaMailResource(m_Jmxserver, mailName, m_server.getName(), s_objName.toString());
                    javamail.setJNDIName(mailName);
                    m_Jmxserver.setAttributes(javamail.getObjectName(), m_Jmxserver.getAttributes(s_objName, new String[]{"Password", "User"}));
                    break;
                default:
            }
        } catch (Exception e) {
            m_log.error("Create " + s_objName.getCanonicalName() + "'s JSR77 MBean failed.");
            m_log.error("Exception is " + e.getClass() + ":" + e.getMessage());
            return false;
        }
        return true;
    }//" end CreateResource(ObjectName)"

    public boolean removeResource(ObjectName s_objName) {
        try {
            // LinkName holds the ObjectName of the kernel service this resource mirrors; that
            // service is removed from the service manager first, then this MBean, then the
            // configuration entry.
            ObjectName linkName = (ObjectName) m_Jmxserver.getAttribute(s_objName, "LinkName");
            m_Jmxserver.invoke(new ObjectName("Kernel:name=ServiceManager"), "removeService", new Object[]{linkName}, new String[]{ObjectName.class.getName()});

            m_Jmxserver.unregisterMBean(s_objName);
            ConfigManager cm = ConfigManager.getInstance();
            String servicename = linkName.getKeyProperty("name");
            String JNDIName = null;
            // JDBC pools are kept in configuration under one type keyed by JNDI name:
            // "JdbcPool:name=jdbc/ds" gives DeleteService("JDBCDataSource", "jdbc/ds"), while
            // "Service:name=Naming" gives DeleteService("Naming", null).
            if (linkName.getDomain().equals("JdbcPool")) {
                JNDIName = servicename;
                servicename = "JDBCDataSource";
            }
            cm.DeleteService(servicename, JNDIName);

        } catch (Exception e) {
            m_log.error("Remove Resource " + s_objName.getCanonicalName() + "  failed.");
            m_log.error("Exception is " + e.getClass() + ":" + e.getMessage());
            return false;
        }
        return true;
    }//end removeResource

	public void createDeployedObjects() {
        // Declared outside the try so the log can name the application being handled; one failure
        // stops the remaining applications, and null in the message means the list itself could
        // not be read.
        ObjectName t_obj = null;

        // 创建 JSR77 DepolyedObject
        try {
            ArrayList appList = (ArrayList) m_Jmxserver.invoke(m_appManager, "getAppList", new Object[]{}, new String[]{});

            for (int i = 0; i < appList.size(); i++) {
                t_obj = (ObjectName) appList.get(i);
                createJSR77DeployedObject(t_obj);
            }
		} catch (Exception e) {
            m_log.error("Create DeployedObject " + t_obj + "'s JSR77 MBean failed." + "\nException is" + e.getClass() + ":" + e.getMessage());
		}
	}//end createDeployedObjects

    /**
     * 创建 JSR77 DepolyedObject 的同时要创建相应的 EJBModule 和 WebModule ( 它们是 DepolyedObject 的子对象 )。
     *
     * @param t_obj the ObjectName of the deployed application
     * @throws Exception if reading the application or registering an MBean fails
     */
    public void createJSR77DeployedObject(ObjectName t_obj) throws Exception {
        String t_descriptor = new String();
        String name = (String) m_Jmxserver.getAttribute(t_obj, "AppName");
        J2EEApplication j2eeApp = J2EEApplication.createJ2EEApplication(name, m_server.getName());
        m_server.addDeployedObject(j2eeApp.getObjectName());
        j2eeApp.setDeploymentDescriptor(t_descriptor);

        // Web modules are built before EJB modules; each module records the application and server
        // as parents, plus the JVM it runs in.
        List webJarList = (List) m_Jmxserver.getAttribute(t_obj, "WebJarModule");
        for (int i = 0; i < webJarList.size(); i++) {
            createWebModuleMBean(webJarList.get(i).toString(), j2eeApp);
        } // end of for()

        List ejbJarList = (List) m_Jmxserver.getAttribute(t_obj, "EjbJarModule");
        for (int i = 0; i < ejbJarList.size(); i++) {
            EJBModule m_ejbModule = EJBModule.createEJBModule(ejbJarList.get(i).toString());
            m_ejbModule.addParents("J2EEApplication", j2eeApp.getName());
            m_ejbModule.addParents("J2EEServer", m_server.getName());
            m_ejbModule.addJavaVM(m_jvm.getObjectName());
            j2eeApp.addModule(m_ejbModule.getObjectName());
            m_Jmxserver.registerMBean(m_ejbModule, m_ejbModule.getObjectName());
            // Gives one Properties per EJB of this module; text fields are read with getProperty,
            // while the reference and method maps are stored as HashMap values and read with get.
            List ejbList = (List) m_Jmxserver.invoke(t_obj, "getEJBListByModule", new String[]{ejbJarList.get(i).toString()}, new String[]{String.class.getName()});
            for (int j = 0; j < ejbList.size(); j++) {
                Properties prop = (Properties) ejbList.get(j);
                EJB ejb = null;
                if (prop.getProperty("ejbType").equals("Stateful"))
                    ejb = StatefulSessionBean.createStatefulSessionBean(prop.getProperty("ejbName"));
                else if (prop.getProperty("ejbType").equals("Stateless"))
                    ejb = StatelessSessionBean.createStatelessSessionBean(prop.getProperty("ejbName"));
                else if (prop.getProperty("ejbType").equals("Entity"))
                    ejb = EntityBean.createEntityBean(prop.getProperty("ejbName"));
                else if (prop.getProperty("ejbType").equals("MessageDriven"))
                    ejb = MessageDrivenBean.createMessageDrivenBean(prop.getProperty("ejbName"));
                ejb.setEJBName(prop.getProperty("ejbName"));
                ejb.setLocalJNDIName(prop.getProperty("localJNDIName"));
                ejb.setJNDIName(prop.getProperty("jndiName"));
                ejb.setHomeInterface(prop.getProperty("homeInterface"));
                ejb.setRemoteInterface(prop.getProperty("remoteInterface"));
                ejb.setEJBClass(prop.getProperty("ejbClass"));
                ejb.setLocal(prop.getProperty("local"));
                ejb.setLocalHome(prop.getProperty("localHome"));
                ejb.setEJBRef((HashMap) prop.get("ejbRef"));
                ejb.setEJBLocalRef((HashMap) prop.get("ejbLocalRef"));
                ejb.setMethodMapping((HashMap) prop.get("methodMapping"));
                // Each EJB carries its module, application and server keys, which lets
                // destroyJSR77DeployedObject find it by the application key.
                ejb.addParents("EJBModule", m_ejbModule.getName());
                ejb.addParents("J2EEApplication", j2eeApp.getName());
                ejb.addParents("J2EEServer", m_server.getName());
                m_Jmxserver.registerMBean(ejb, ejb.getObjectName());
                m_ejbModule.addEjb(ejb.getObjectName());
            }//end for
        }//end for

        // The application is registered last, after every module has been added to it.
        m_Jmxserver.registerMBean(j2eeApp, j2eeApp.getObjectName());
    }//end createJSR77DeployedObject

    /**
     *
     * @param webModuelName The web modules name
     * @param j2eeApp  the application containing this web module, or null if it has none
     * @throws Exception
     */
    private void createWebModuleMBean(String webModuelName, J2EEApplication j2eeApp) throws Exception {
        WebModule m_webModule = WebModule.createWebModule(webModuelName);
        m_webModule.addParents("J2EEServer", m_server.getName());
        m_webModule.addJavaVM(m_jvm.getObjectName());
        // A null application leaves a standalone module with only the server as parent.
        if (j2eeApp != null) {
            m_webModule.addParents("J2EEApplication", j2eeApp.getName());
            j2eeApp.addModule(m_webModule.getObjectName());
        }

        m_Jmxserver.registerMBean(m_webModule, m_webModule.getObjectName());
    }//end createWebModuleMBean

    /**
     * 撤销 JSR77  DepolyedObject 的同时要尝试撤销相应的 EJBModule 和 WebModule ( 它们是 DepolyedObject 的子对象 )。
     *
     * @param appName
     * NullPointException if appName is null
     * @throws Exception
     */
    private void destroyJSR77DeployedObject(ObjectName appName) throws Exception {
        // Only application names have their children removed; any other name is unregistered
        // alone, and a name without a j2eeType key throws NullPointerException here.
        if (appName.getKeyProperty("j2eeType").equals("J2EEApplication")) {
            Hashtable property = appName.getKeyPropertyList();
            // children carry "J2EEApplication=<name>" instead of the application's own j2eeType/name keys
            property.put(property.remove("j2eeType"), property.remove("name"));
            Set children = m_Jmxserver.queryNames(new ObjectName(new ObjectName(appName.getDomain(), property).getCanonicalName() + ",*"), null);
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                m_Jmxserver.unregisterMBean((ObjectName) iter.next());
            }
        }
        m_Jmxserver.unregisterMBean(appName);
        // Drops the application from the server's deployed-object list once its MBean is gone.
        m_server.removeDeployedObject(appName);
    }//end destroyJSR77DeployedObject

    public boolean undeploy(ObjectName obj) {
        try {
            
			Set set = null;
			// An empty result means no MBean has this name, so nothing is undeployed.
			set = m_Jmxserver.queryNames(obj, null);
			if(set.isEmpty()) {
				m_log.error(obj.getCanonicalName() + " does not exist");
				return false;
			}
			
			// The application manager undeploys by the name key; the JSR-77 objects are removed
			// only if that call returns without throwing.
			m_Jmxserver.invoke(m_appManager, "undeploy", new String[]{obj.getKeyProperty("name")}, new String[]{String.class.getName()});
			destroyJSR77DeployedObject(obj);

        } catch (Exception e) {
            m_log.error("Undeploy " + obj.getCanonicalName() + " failed.");
            m_log.error("Exception is " + e.getClass() + ":" + e.getMessage());
            return false;
        }
        return true;
    }


	public boolean redeploy(ObjectName obj) {
        try {
			
			Set set = null;
			set = m_Jmxserver.queryNames(obj, null);
			if(set.isEmpty()) {
				m_log.error(obj.getCanonicalName() + " does not exist");
				return false;
			}

			// The manager returns the redeployed application's ObjectName, from which a fresh
			// subtree is built after the old one is removed.
			ObjectName appObj = (ObjectName) m_Jmxserver.invoke(m_appManager, "redeploy", new String[]{obj.getKeyProperty("name")}, new String[]{String.class.getName()});
			
			destroyJSR77DeployedObject(obj);
			createJSR77DeployedObject(appObj);

		} catch (Exception e) {
            m_log.error("Redeploy " + obj.getCanonicalName() + " failed.");
            m_log.error("Exception is " + e.getClass() + ":" + e.getMessage());
            return false;
        }
        return true;
    }

	public boolean deploy(String name) {
		try {
			// Only names ending in "ear" are installed; other names do nothing and return true,
			// and a null name throws inside the try and gives false.
			if(name.endsWith("ear")) {
				// Auto-deploy is paused during the install. It is started again even if install
				// throws.
				m_Jmxserver.invoke(m_appManager, "stopAutoDeploy", new Object[]{}, new String[]{});
				
				ObjectName appObj;
				try {
					appObj = (ObjectName) m_Jmxserver.invoke(m_appManager, "install", new String[]{name}, new String[]{String.class.getName()});
				} finally {
					m_Jmxserver.invoke(m_appManager, "startAutoDeploy", new Object[]{}, new String[]{});
				}
				
				// The subtree is built only after install succeeded and auto-deploy was started
				// again.
				createJSR77DeployedObject(appObj);
			}
			
		} catch (Exception e) {
            m_log.error("Deploy " + name + "failed.");
			m_log.error("Exception is " + e.getClass() + ":" + e.getMessage());
			return false;
		}
		return true;
	}
} // JSR77Manager
