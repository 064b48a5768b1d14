/*
 * Runs one enterprise application through a state cycle kept in m_state. deploy builds and
 * initialises one container per bean descriptor, start launches protocol acceptors, containers and
 * recorded web contexts, stop reverses that, and undeploy drops the references. install chains
 * deploy and start, then installs the web modules into the default virtual host. Remote calls
 * arrive through invoked, which reads the target container's name from the callee bytes and runs
 * the call under the application's class loader. Acceptors are keyed by protocol name and
 * containers by EJB name, in hashtables that these methods share.
 */
package pku.as.application;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.rmi.NoSuchObjectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.ejb.TransactionRequiredLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;

import pku.as.application.container.Container;
import pku.as.application.container.ContainerException;
import pku.as.application.container.ContainerFactory;
import pku.as.communication.Acceptor;
import pku.as.communication.ServiceProviderFactory;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.AcceptorImpl;
import pku.as.communication.proxy.CalleeParser;
import pku.as.kernel.ServiceBase;
import pku.as.logger.Log;
import pku.as.metadata.ApplicationInfo;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.ProtocolParser;
import pku.as.metadata.WebMetaData;
import pku.as.naming.SmartNSIntravm;
import pku.as.security.SecurityManagerFactory;
import pku.as.security.SubjectSecurityManager;
import pku.as.tx.TxFactory;
import pku.as.utility.AppClassLoader;
import pku.as.web.VirtualApp;
import pku.as.web.VirtualHost;
import pku.as.web.WCController;
import pku.as.web.WCManager;

public class Application extends ServiceBase implements ApplicationMBean ,
Upper {
    private String         m_appName ;
    private AppClassLoader m_appLoader = null;
    /**
     * Acceptors keyed by protocol name. start fills it, invoked falls back to its "iiop" entry,
     * and undeploy clears it and sets it to null.
     */
    private Hashtable    m_ators ;
    /**
     * Containers keyed by EJB name, the same name invoked reads from the callee to route a call.
     */
    private Hashtable    m_containers = new Hashtable();

    /**
     * Context paths, each with a leading slash, of the web apps install deployed successfully.
     * start, stop and undeploy act only on these paths.
     */
    private ArrayList    m_webapps = new ArrayList();
    private ApplicationInfo appInfo = null ;

    private SubjectSecurityManager m_sm;
    private Log m_logger = null;

    private WCController webControl;

    /**
     * Every lifecycle method checks this first and returns silently when called out of order; for
     * example, start on a CLEAR application does nothing.
     */
    private int m_state = 0; // 0 CLEAR, 1 DEPLOYED, 2 STARTED

    /**
     * The name comes from appInfo, so appInfo must be non-null. Every web step below is skipped
     * when the controller from WCManager is null.
     */
    public Application(AppClassLoader p_cl, ApplicationInfo appInfo){
        this.m_appLoader = p_cl;
        this.appInfo = appInfo;
        this.m_appName = appInfo.getAppName();
        this.m_logger = new Log( "Application " + this.m_appName );
        m_ators = new Hashtable();
        m_state = 0;

        webControl = WCManager.getController();
    }

    public Acceptor getAcceptor( String key ){
        return (Acceptor)m_ators.get( key );
    }

    /**
     * Registering under the EJB name means a later bean with the same name replaces the earlier
     * one. The container also gets a back-reference to this application.
     */
    private void addContainer( Container p_con ){
        m_containers.put( p_con.getBDI().getEjbName(),p_con );
        p_con.setApplication( this );
    }

    private Container getContainer( String p_name ){
        return (Container) m_containers.get( p_name );
    }

    public ClassLoader getAppLoader(){ return m_appLoader; }
    public String getAppName(){ return m_appName; }
    public Collection getContainers(){
        return m_containers.values();
    }

    public String getServiceName() { return "Application"; }
    public String getBeanName() { return getServiceName(); }

    /**
     * Redeploys this application through the application manager, as its redeploy(name) does.
     */
    public void redeploy() throws ApplicationException {
        try {
            // The call uses the MBean server stored in preRegister, so it works only after
            // registration. Any failure is wrapped in ApplicationException.
            mbServer.invoke( new ObjectName( "Service:name=ApplicationManager" ), "redeploy",
                    new Object[] { m_appName }, new String[] { String.class.getName() } );
        } catch ( Exception e ) {
            throw new ApplicationException( e );
        }
    }

    public void deploy() throws ApplicationException{
        // Only a CLEAR application deploys; calling this again after a deploy does nothing.
        if ( m_state != 0 ) return;

        String m_Realm = appInfo.getRealm() ;
        // Without a realm, m_sm stays null and every container receives null as its security
        // manager.
        if ( m_Realm != null ){
            m_sm = SecurityManagerFactory.createSecurityManager( m_Realm );
            m_sm.setRolesMapping( appInfo.getRealmMapping() );
        }

        // Recreates the map that undeploy sets to null, so a CLEAR application can be deployed
        // again.
        if( m_containers == null)
            m_containers = new Hashtable();

        //获取各种BeanDeploymentInfo
        Iterator t_beans = appInfo.getComponentList().iterator();
        try {
            while( t_beans.hasNext() ){
                BeanDeploymentInfo t_bean = (BeanDeploymentInfo) t_beans.next();

                // For each bean: create the container, attach the transaction and security
                // managers, init it, then register it. A ContainerException ends the loop with the
                // earlier containers already registered and the state still CLEAR.
                Container t_con = ContainerFactory.getContainer(this,t_bean);
                TransactionManager t_tm = TxFactory.getTransactionManager();
                t_con.setTransactionManager( t_tm );
                t_con.setSecurityManager( m_sm );
                t_con.init();
                addContainer( t_con );
            }
        } catch ( ContainerException e) {
            m_logger.error( "new Container  failed: ", e );
            throw new ApplicationException( e );
        }

        m_state = 1;
    }

    public void start() throws ApplicationException{
        if ( m_state != 1 ) return;

        String m_Realm = appInfo.getRealm( );
        // Relies on deploy having created m_sm for this same realm.
        if ( m_Realm != null )
            m_sm.start();

        // deploy protocols + acceptors
        List p_list = appInfo.getProtocols();
        if ( p_list == null )
            p_list = new ArrayList();
        // Recreates the map that undeploy sets to null.
        if( m_ators == null)
            m_ators = new Hashtable();
        Iterator protocolItr = p_list.iterator() ;
        while( protocolItr.hasNext() ){
            ProtocolParser protocol = (ProtocolParser) protocolItr.next();
            try {
                // using factory to get ator

                Acceptor m_ator = ServiceProviderFactory.getServiceProvider( protocol.getName() ).getAcceptor();

                if ( m_ator != null ){
                    m_ator.setUpper( this );
                    m_ator.setApplicationMetaData( appInfo,m_appLoader );
                    m_ator.setUp( protocol );
                    // Starting only when not alive keeps an acceptor that is already running from
                    // being started again.
                    if ( !m_ator.isAlive() ) m_ator.start();
                }
                m_ators.put( protocol.getName(),m_ator );
            } catch ( Exception e) {
                m_logger.error("ERROR in install acceptors: " + e );
                throw new  ApplicationException( e );
            }
        }

        Iterator containers = getContainers().iterator();
        while( containers.hasNext() ){
            try{
                Container con = (Container) containers.next();
                // Each container is started and then post-initialised, in the hashtable's
                // iteration order.
                con.start();
                con.post_init();

            } catch ( ContainerException e) {
                throw new  ApplicationException( e );
            }
        }

        // On the first start this list is empty, because install fills it only after start
        // returns. The contexts are restarted only on later starts that follow a stop.
        Iterator web = m_webapps.iterator();

        if ( webControl != null ){
            VirtualHost vhost = webControl.getDefaultVirtualHost();
            if ( vhost != null ){
                while( web.hasNext() ){
                    String ctx = (String) web.next();
                    try {
                        vhost.start( ctx );

                    } catch ( Exception e) {
                        // A web context that fails to start is logged and skipped, and start still
                        // reaches STARTED.
                        m_logger.error("Error starting web application : " + ctx,e);
                    }
                }
            }
        }

        m_state = 2;
    }

    /**
     * Because deploy and start return early when out of order, calling install on a STARTED
     * application runs only the web step, where contexts already present in the host are skipped.
     */
    public void install() throws ApplicationException{
        deploy();
        start();
        if (webControl == null) {
            return;
        }
        VirtualHost vhost =
            webControl.getDefaultVirtualHost();
        if ( vhost == null ){
            m_logger.warning("No default host found in WebContainer!");
            return;
        }
        // install web application if any
        Iterator webs = appInfo.getWebCompList().iterator();
        while( webs.hasNext() ){
            WebMetaData webData = (WebMetaData) webs.next();
            File warFile = new File( appInfo.getAppPath(),webData.getWebURI());
            // The context root gets a leading slash; root "shop" becomes "/shop". That is the key
            // passed to findApp and stored in m_webapps.
            String ctx_path = "/" + webData.getContextRoot();
            VirtualApp app = vhost.findApp( ctx_path );
            if ( app != null ){
                m_logger.warning("Web application " + ctx_path + " already installed.");
                continue;
            }
            if ( !warFile.exists() ){
                m_logger.error("War file " + warFile + "does not exist!");
                continue;
            }
            try {
                // The WAR is deployed with the application's class loader, then postInstall
                // receives its metadata. On failure the path is not recorded, so stop and undeploy
                // never touch it.
                vhost.deploy(ctx_path,warFile.toURI().toURL(),getAppLoader());
                vhost.postInstall(ctx_path,webData);

            } catch (Exception e) {
                m_logger.error("Error installing web application " + webData.getWebURI(),e);
                e.printStackTrace();
                continue;
            }
            m_webapps.add(ctx_path);
            m_logger.info("Web application " + ctx_path + " installed.");
        }
    }


    public void stop(){
        if ( m_state != 2 ) return;
        m_logger.info("Stopping");
        //stop acceptors
        Iterator acceptorItr = m_ators.values().iterator();
        while( acceptorItr.hasNext() ){
            Acceptor m_ator = (Acceptor) acceptorItr.next();
            // Only AcceptorImpl instances are unbound from the naming service and released. Their
            // key is the pkuas.localhost property, a colon and the port, e.g. "host:9000". Other
            // acceptors are left running.
            if ( m_ator != null  && m_ator instanceof AcceptorImpl){
                try{
                    SmartNSIntravm.getInstance().unbind(System.getProperty("pkuas.localhost") + ":" + m_ator.getPort());
                    m_ator.release();
                }catch (Exception e) {
                    m_logger.error("Error releasing Acceptor : ", e);
                }
            }
        }

        // stop each container in this Application
        Iterator itr = getContainers().iterator();
        while( itr.hasNext() ){
            Container container = (Container) itr.next();
            container.stop();
        }

        // stop each webBean in this Application
        itr = m_webapps.iterator();
        if ( webControl != null ){
            VirtualHost vhost = webControl.getDefaultVirtualHost();
            if ( vhost != null ){
                while( itr.hasNext() ){
                    String ctx = (String)itr.next();
                    try {
                        vhost.stop(ctx);
                    } catch ( Exception e) {
                        m_logger.error("Error stopping web application : " + ctx, e);
                    }
                }
            }
        }
        m_logger.info("Stopped");
        // Back to DEPLOYED with the containers still in place, so start can run again.
        m_state = 1;
    }

    public void undeploy() throws ApplicationException{
        // A STARTED application is stopped first, so acceptors, containers and web contexts are
        // shut down before their references are dropped.
        if ( m_state == 2 ) stop();

        m_appLoader = null;
        m_logger.info("Stopping");
        //release acceptors
        m_ators.clear();
        m_ators = null;

        // release each container in this Application
        Iterator itr = getContainers().iterator();
        while( itr.hasNext() ){
            Container container = (Container) itr.next();
            container = null;
        }
        m_containers = null;

        itr = m_webapps.iterator();
        if ( webControl != null ){
            VirtualHost vhost = webControl.getDefaultVirtualHost();
            if ( vhost != null ){
                while( itr.hasNext() ){
                    String ctx = (String)itr.next();
                    try {
                        // Each failed removal is logged, and the loop continues with the next
                        // context.
                        vhost.remove(ctx);
                    } catch ( Exception e) {
                        m_logger.error("Error stopping web application : " + ctx, e);
                    }
                }
            }
        }

        m_logger.info("Stopped");
        m_state = 0;
    }


    public void invoked( cspiMsg p_cspiMsg ) {
        // set the default
        if(p_cspiMsg.m_acceptor == null ){
            p_cspiMsg.m_acceptor = getAcceptor( "iiop" );
        }

        CalleeParser t_callee;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // The application loader serves as the context loader during the call, so bean classes
        // resolve. The previous loader is restored after the try block, both on success and after
        // a caught exception.
        Thread.currentThread().setContextClassLoader(m_appLoader);
        try {
            t_callee = new CalleeParser( (byte[])(p_cspiMsg.m_callee) );
            String t_container = t_callee.getContainerName();

            // An unknown container name yields null here. The resulting NullPointerException is
            // handled below like any other non-container exception: it is passed to exception and
            // logged.
            getContainer( t_container ).invokeWithInterceptors( t_callee,p_cspiMsg );
        } catch (Exception e) {

            try {
                // The cast serves as a type test. A ContainerException is unwrapped to its
                // throwable, or else its original exception, or else itself. An
                // InvocationTargetException is then unwrapped to its target, so the caller
                // receives the bean's own exception.
                ContainerException ce = (ContainerException)e;
                Throwable tt=null;
                if(ce.getThrowable()!=null)
                    tt= ce.getThrowable();
                else if(ce.getOriginalException()!=null)
                    tt=ce.getOriginalException();
                else
                    tt=ce;

                if(tt instanceof InvocationTargetException){
                    if(((InvocationTargetException)tt).getTargetException()!=null)
                        tt=((InvocationTargetException)tt).getTargetException();
                }

                p_cspiMsg.exception(tt);
            } catch ( ClassCastException cce){
                // Every other exception lands here. Remote-object and transaction exceptions go
                // back as application exceptions; anything else goes back as a system exception
                // and is logged.
                if( e instanceof NoSuchObjectException

                    || e instanceof TransactionRequiredException

                    || e instanceof TransactionRequiredLocalException

                    || e instanceof TransactionRolledbackException

                    || e instanceof TransactionRolledbackLocalException ) {
                    p_cspiMsg.appException(e);
                } else {
                    p_cspiMsg.exception(e);
                    m_logger.error("\n System Exception or Runtime Exception (unknown)\t",e);
                }
            }
        }
        Thread.currentThread().setContextClassLoader(cl);
    }

    public void postRegister(java.lang.Boolean boolean1){
    }
    public ObjectName preRegister(MBeanServer mbeanserver,
                                  javax.management.ObjectName objectname)
        throws Exception{
        // When no name is supplied, it defaults to Application:name=<app name>. The server is kept
        // so that redeploy can invoke the manager.
        if ( objectname == null )
            objectname = new ObjectName("Application:name=" +  m_appName );
        mbServer = mbeanserver;
        return objectname;
    }
    public ApplicationInfo getAppInfo() throws ApplicationException{
        return this.appInfo;
    }
    public List getEjbJarModule() throws ApplicationException{
        return this.appInfo.getEjbJarModule();
    }
    public List getWebJarModule() throws ApplicationException{
        return this.appInfo.getWebJarModule();
    }
    public List getEJBListByModule(String modulename){
        // Builds one Properties object per bean whose module name matches ignoring case,
        // describing the bean under fixed string keys.
        List result = new ArrayList();
        try{
            List ejbList = appInfo.getComponentList();
            for (int i=0;i<ejbList.size();i++) {
                BeanDeploymentInfo info = (BeanDeploymentInfo)ejbList.get(i);
                if (info.getModuleName().equalsIgnoreCase(modulename)){
                    Properties prop = new Properties();
                    prop.put("ejbName",info.getEjbName());
                    prop.put("ejbClass",info.getBeanClass().getName());
                    if (info.getJndiName()!=null)
                        prop.put("jndiName",info.getJndiName());
                    if (info.getLocalJndiName()!=null)
                        prop.put("localJNDIName",info.getLocalJndiName());
                    // Type codes map as 0 Stateless, 1 Stateful, 2 and 3 Entity, 4 MessageDriven.
                    // Any other code leaves ejbType unset.
                    if (info.getEjbType()==1)
                        prop.put("ejbType","Stateful");
                    else if (info.getEjbType()==0)
                        prop.put("ejbType","Stateless");
                    else if (info.getEjbType()==3||info.getEjbType()==2)
                        prop.put("ejbType","Entity");
                    else if (info.getEjbType()==4)
                        prop.put("ejbType","MessageDriven");
                    // Home and component interface keys are added only for types other than 4.
                    if (info.getEjbType()!=4){
                        if (info.getHomeInterface()!=null)
                            prop.put("homeInterface",info.getHomeInterface().getName());
                        if (info.getRemoteInterface()!=null)
                            prop.put("remoteInterface",info.getRemoteInterface().getName());
                        if (info.getLocalHomeName()!=null)
                            prop.put("localHome",info.getLocalHomeName());
                        if (info.getLocalName()!=null)
                            prop.put("local",info.getLocalName());
                    }
                    // Properties rejects null values, so a null mapping here throws. The catch
                    // then prints the trace, and the method returns the beans collected so far.
                    prop.put("ejbRef",info.getEjbRefMapping());
                    prop.put("ejbLocalRef",info.getEjbLocalRefMapping());
                    prop.put("methodMapping",info.getMethodMapping());
                    result.add(prop);
                }
            }
        }catch (Exception e){
            e.printStackTrace(System.out);
        }
        return result;
    }
}
