package pku.as.application;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import pku.as.communication.proxy.Generator;
import pku.as.logger.Log;
import pku.as.metadata.ApplicationInfo;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.DeploymentException;
import pku.as.metadata.MetaDataFacade;
import pku.as.metadata.ProtocolParser;
import pku.as.utility.AppClassLoader;
import pku.as.utility.EJBClassLoader;
import pku.as.utility.FileUtil;
import pku.as.utility.IDGenerator;
import pku.as.utility.JarMaker;

/**
 * <p>A sub-module in the application deployer module, it is responsible for building application.</p>
 *
 * <p>It first get the application classloader and path, and create ApplicationInfo object.
 * It will process information in the jar.xml files, construct EJBClassLoader for each jar,
 * and deploy the application.</p>
 */
public class ApplicationDeployer{
    /**
     * Mandatory J2EE file.
     */
    public final static String EJB_JAR_XML_FILENAME="META-INF/ejb-jar.xml";

    /**
     * Mandatory PKUAS file.
     */
    public final static String PKUAS_EJB_XML_FILENAME="META-INF/pkuas-ejb.xml";

    /**
     * PKUAS file which is not needed.
     */
    public final static String PKUAS_WEB_XML_FILENAME="META-INF/pkuas-web.xml";

    /**
     * Mandatory J2EE file.
     */
    public final static String APPLICATION_XML_FILENAME="META-INF/application.xml";

    /**
     * PKUAS file which is optional.
     */
    public final static String PROTOCOL_XML_FILENAME="META-INF/protocol.xml";

    /**
     * ApplicationClassLoader uses this filename to retrieve the library information.
     */
    public final static String APP_LIB_FILENAME="library";

    /**
     * Class loader of the application.
     */
    private AppClassLoader appClassLoader=null;

    /**
     * Information about the application being deployed.
     */
    private ApplicationInfo appInfo=null;

    /**
     * The log system object.
     */
    private static Log logger = new Log("ApplicationDeployer");

    /**
     * Initiate the internal variables.
     *
     * @see  pku.as.metadata.MetaDataFacade#createApplicationInfo(String)
     */
    public ApplicationDeployer(AppClassLoader cl,String appPath)
    {
        appClassLoader=cl;
        appInfo=MetaDataFacade.createApplicationInfo(appPath);
    }

    /**
     * Opens a descriptor with the URL caches off: the JVM caches the JarFile of a jar: URL, so a
     * module replaced under the same name would give its old entries back.
     */
    private static InputStream open(URL p_url) throws IOException
    {
        URLConnection t_con = p_url.openConnection();
        t_con.setUseCaches(false);
        return t_con.getInputStream();
    }

    /**
     * Build the complete application including information of all EJB Jars.
     *
     * @return Information about the application
     * @exception Throwable Problems of deploying
     * @see  pku.as.metadata.ApplicationInfo#getAppPath()
     * @see  java.io.File#listFiles()
     * @see  java.io.File#delete()
     * @see  java.util.List#size()
     * @see  java.util.List#get(int)
     * @see  java.io.File#getName()
     * @see  java.lang.String#length()
     * @see  java.net.URLClassLoader#findResource(String)
     * @see  java.lang.StringBuffer#toString()
     * @see  pku.as.utility.FileUtil#copyFile(String,String,boolean)
     * @see  pku.as.utility.EJBClassLoader#EJBClassLoader(URL[],ClassLoader)
     * @see  pku.as.utility.JarMaker#unpackJar(String,String)
     */
    public ApplicationInfo buildApplication(boolean b_modified) throws Throwable
    {
        URL applicationUrl=appClassLoader.findResource(APPLICATION_XML_FILENAME);
        if(applicationUrl==null)
        {
            throw new DeploymentException("Mondatory J2EE application.xml is required: "+appInfo.getAppPath());
        }
        appInfo.buildApplication(open(applicationUrl));

        URL protocolUrl=appClassLoader.findResource(PROTOCOL_XML_FILENAME);
        if(protocolUrl!=null)
        {
            appInfo.buildProtocol(open(protocolUrl));
        }
        /**
         * delete all temporary files
         */
        String appPath = appInfo.getAppPath();
        File m_dir = new File(appPath);
        // Matches only leftovers of earlier deployments: names made below as "tmp" plus ten ID
        // characters plus the module name, so always longer than ten characters.
        File[] m_jars = m_dir.listFiles(new FileFilter()
                {
                    public boolean accept(File pathname)
                    {
                        String name = pathname.getName();
                        return ((name.endsWith(".jar") || name.endsWith(".war"))
                                && name.startsWith("tmp")
                                && name.length() > 10);
                    }
                });
        for (int i = 0; i < m_jars.length; i ++)
            m_jars[i].delete();
        /**
         * Process the Jar information. 
         * (1) Create EJBClassLoader
         */
        for(int i=0;i<appInfo.getEjbJarModule().size();i++)
        {
            String moduleName=(String)appInfo.getEjbJarModule().get(i);
            String from = appPath + File.separator + moduleName;
            // Each EJB jar is loaded from a fresh copy with a random "tmp" prefix rather than from
            // the module itself; e.g. "bank.jar" becomes "tmpXXXXXXXXXXbank.jar" with ten
            // characters from the object ID.
            String to = appPath + File.separator + "tmp" 
                        + IDGenerator.newObjectId().toString().substring(0, 10)
                        + moduleName;
            FileUtil.copyFile(from, to, true);
            File toFile = new File(to);
            URL[] urls={toFile.toURL()};
            EJBClassLoader ecl=new EJBClassLoader(urls,appClassLoader);
            appInfo.addEjbCL(moduleName, ecl);
            // The EJB class loaders must be registered before the descriptors are parsed and the
            // stubs generated, since later steps resolve bean classes through them.
            appClassLoader.loadPackage(ecl, urls);
        }
        // Unpacking web modules and generating stubs both happen only when the application is
        // marked modified; otherwise earlier output on disk is reused.
        if (b_modified)	
       	{
            for(int i=0;i<appInfo.getWebJarModule().size();i++)
            {
                String moduleName = (String)appInfo.getWebJarModule().get(i);
                String from = appPath + File.separator + moduleName;
                // Strips the last four characters, assuming a ".war"-style extension: "shop.war"
                // unpacks into "shop-web".
                String to = from.substring(0, from.length() - 4) + "-web";
                JarMaker.unpackJar(from, to);	
                File t_webLib = new File(new File(to, "WEB-INF") , "lib");
                t_webLib.mkdirs();
            }
        }
        EJBClassLoader ejbCL = null;
        // Every EJB module must carry both pkuas-ejb.xml and ejb-jar.xml; a single missing file
        // aborts the whole deployment.
        for(int i=0;i<appInfo.getEjbJarModule().size();i++)
        {
            String moduleName=(String)appInfo.getEjbJarModule().get(i);
            ejbCL=(EJBClassLoader)appInfo.getEjbCL(moduleName);
            URL pkuasUrl=ejbCL.findResource(PKUAS_EJB_XML_FILENAME);
            if(pkuasUrl==null)
            {
                throw new DeploymentException("No pkuas-ejb.xml found: "+appPath+"/"+moduleName);
            }

            URL ejbJarUrl=ejbCL.findResource(EJB_JAR_XML_FILENAME);
            if(ejbJarUrl==null)
            {
                throw new DeploymentException("No ejb-jar.xml found: "+appPath+"/"+moduleName);
            }

            // Both descriptors are parsed per module before buildComponents, which depends on all
            // of them.
            appInfo.buildPkuas(moduleName,open(pkuasUrl));
            appInfo.buildEjbJar(moduleName,open(ejbJarUrl));
        }
         
        appInfo.buildComponents();
        appInfo.buildWebComponents();

        // generate stub and skeleton after parsing ejb-jar.xml
        this.generateStubSkeleton(b_modified);	
        
        Iterator it=appInfo.getComponentList().iterator();
        while(it.hasNext())
        {
            BeanDeploymentInfo bdi=(BeanDeploymentInfo)it.next();
            bdi.init();
        }

        /**
         * Default protocol:iiop, port=-1;
         */
        if(appInfo.getProtocols()==null)
        {
            ArrayList protocols = new ArrayList();
            ProtocolParser protocol=new ProtocolParser();
            protocol.setName("iiop");
            protocol.setPort((short)-1);
            protocols.add(protocol);
            appInfo.setProtocols(protocols);
        }

        return appInfo;
    }

    /**
     * Build the complete application including information of a specific EJB Jar.
     * The array in the ApplicationInfo will be kept updated.
     *
     * @return Information about the application module
     * @exception Throwable Problems of deploying
     * @see  pku.as.metadata.ApplicationInfo#getAppPath()
     * @see  java.io.File#listFiles()
     * @see  java.io.File#delete()
     * @see  java.util.List#add(Object)
     * @see  pku.as.utility.FileUtil#copyFile(String,String,boolean)
     * @see  pku.as.utility.EJBClassLoader#EJBClassLoader(URL[],ClassLoader)
     */
    public ApplicationInfo buildModule(boolean b_modified) throws Throwable
    {
        String appPath=appInfo.getAppPath();

        // The module name is the last path segment of appPath, so appPath itself is expected to
        // name the jar file; the copy below then reads appPath joined with that same name.
        String moduleName = appPath.substring(appPath.lastIndexOf(File.separator) + 1);
        /**
         * delete all temporary files
         */
        File m_dir = new File(appPath);
        File[] m_jars = m_dir.listFiles(new FileFilter()
                {
                    public boolean accept(File pathname)
                    {
                        String name = pathname.getName();
                        // Unlike buildApplication, only ".jar" leftovers are removed here, since a
                        // single module has no web archive.
                        return (name.endsWith(".jar")
                                && name.startsWith("tmp")
                                && name.length() > 10);
                    }
                });
        for (int i = 0; i < m_jars.length; i ++)
            m_jars[i].delete();
        // Registers the module in the shared list before its class loader is created, keeping
        // getEjbJarModule in step with addEjbCL.
        appInfo.getEjbJarModule().add(moduleName);

        /**
         * Process the Jar information. 
         * (1) Create EJBClassLoader
         */
        String from = appPath + File.separator + moduleName;
        String to = appPath + File.separator + "tmp" 
                    + IDGenerator.newObjectId().toString().substring(0, 10)
                    + moduleName;
        FileUtil.copyFile(from, to, true);
        File toFile = new File(to);
        URL[] urls={toFile.toURL()};
        EJBClassLoader ecl=new EJBClassLoader(urls,appClassLoader);
        appInfo.addEjbCL(moduleName, ecl);
        appClassLoader.loadPackage(ecl, urls);
        URL pkuasUrl=ecl.findResource(PKUAS_EJB_XML_FILENAME);
        if(pkuasUrl==null)
        {
            throw new DeploymentException("No pkuas-ejb.xml found: "+appPath+"/"+moduleName);
        }

        URL ejbJarUrl=ecl.findResource(EJB_JAR_XML_FILENAME);
        if(ejbJarUrl==null)
        {
            throw new DeploymentException("No ejb-jar.xml found: "+appPath+"/"+moduleName);
        }

        appInfo.buildPkuas(moduleName,open(pkuasUrl));
        appInfo.buildEjbJar(moduleName,open(ejbJarUrl));
        appInfo.buildComponents();

        // generate stub and skeleton after parsing ejb-jar.xml
        this.generateStubSkeleton(b_modified);	
        
        Iterator it=appInfo.getComponentList().iterator();
        while(it.hasNext())
        {
            BeanDeploymentInfo bdi=(BeanDeploymentInfo)it.next();
            bdi.init();
        }

        // The protocol list is always replaced with iiop here, even if one had been set earlier,
        // so jrmp stubs are never generated for a single module.
        ArrayList protocols = new ArrayList();
        ProtocolParser protocol=new ProtocolParser();
        protocol.setName("iiop");
        protocol.setPort((short)-1);
        protocols.add(protocol);
        appInfo.setProtocols(protocols);

        return appInfo;
    }

    /**
     * Generates the stub and skeleton classes of the components into the util directory
     * and loads them into the application class loader.
     * 
     * @see   pku.as.metadata.ApplicationInfo#getAppPath()
     * @see   java.io.File#toURL()
     */
    private void generateStubSkeleton(boolean p_needGenerate) throws Exception 
    {
        String path=appInfo.getAppPath();
        File t_util = new File(path,"util");
        t_util.mkdirs();
        URL[] t_urls={t_util.toURL()};
        EJBClassLoader StubSkeletonLoader=new EJBClassLoader(t_urls,appClassLoader);
        // When nothing changed, classes already in "util" are loaded as they are, without running
        // the generator.
        if(! p_needGenerate)
        {
            appClassLoader.loadPackagefromFile(StubSkeletonLoader,t_urls);
            return;
        }
        Iterator tt_beans=appInfo.getComponentList().iterator();
        Vector remote = new Vector();
        Vector home = new Vector();
        Vector local = new Vector();
        Vector localHome = new Vector();
        StringBuffer cp = new StringBuffer();
        BeanDeploymentInfo t_bean=null;
        while(tt_beans.hasNext())
        {
            t_bean=(BeanDeploymentInfo)tt_beans.next();
            if(t_bean.isRemote())
            {
                home.add(t_bean.getHomeName());
		remote.add(t_bean.getRemoteName());
            }
            if(t_bean.isLocal())
            {
		localHome.add(t_bean.getLocalHomeName());
		local.add(t_bean.getLocalName());
            }
            
            // Each entry is prefixed with the path separator, so the leading one is cut off below;
            // e.g. ":/app/a.jar:/app/b.jar" becomes "/app/a.jar:/app/b.jar".
            cp.append(System.getProperty("path.separator") + path + File.separator 
                        + t_bean.getModuleName());
        }
	// Ten fixed option slots followed by a home/remote name pair for each remote bean.
	String[] rargs=new String[10+remote.size()*2];
	rargs[0]="-protocol"; rargs[1]="iiop"; rargs[2]="-remote";
	rargs[3]="remote_ejb"; rargs[4]="-sourcepath"; rargs[5]=path+File.separator+"util";
	rargs[6]="-targetpath"; rargs[7]=path+File.separator+"util";
	rargs[8]="-ejbpath";
	// With no beans, cp is empty and substring(1) would throw, hence the guard.
	if(cp.length()>0)
            rargs[9]=cp.toString().substring(1);
	else
            rargs[9]=cp.toString();
	int count=0;
	for(int i=0;i<remote.size();i++)
	{
            rargs[10+count]=(String)(home.elementAt(i));
            count++;
            rargs[10+count]=(String)(remote.elementAt(i)); 
            count++;
	}

	// The local arguments share cp and the option layout, with the protocol "local" and pairs of
	// local-home and local names.
	String[] largs=new String[10+local.size()*2];
	largs[0]="-protocol"; largs[1]="local"; largs[2]="-remote"; 
	largs[3]="local_ejb"; largs[4]="-sourcepath"; largs[5]=path+File.separator+"util";
	largs[6]="-targetpath"; largs[7]=path+File.separator+"util";
	largs[8]="-ejbpath";
	if(cp.length()>0)
            largs[9]=cp.toString().substring(1);
	else
            largs[9]=cp.toString();
	count=0;
	for(int i=0;i<local.size();i++)
	{
            largs[10+count]=(String)(localHome.elementAt(i));
            count++;
            largs[10+count]=(String)(local.elementAt(i)); 
            count++;
	}

        // The generator resolves bean classes through the context class loader, so the application
        // loader is set here and the previous one is always restored in finally.
        ClassLoader oldcl= Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(appClassLoader);
        try
        {
            // The generator is skipped when no bean has that view, so an application of only local
            // beans never runs the remote pass.
            if(remote.size()>0)
            {
                Generator t_gen = new Generator();
                t_gen.output = false;
                t_gen.getProxies(rargs);
            }
            
            if(local.size()>0)
            {
                Generator t_gen1 = new Generator();
                t_gen1.output = false;
                t_gen1.getProxies(largs);
            }
        }
        catch (Exception ex)
        {
            throw new DeploymentException("Error generate stub and skeleton: ", ex);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(oldcl);
        }
        
        // generate HomeFake and Fake when the jrmp protocol is used
        boolean supportJRMP = false;
        if ( appInfo.getProtocols() != null )
        {
            Iterator protocolItr = appInfo.getProtocols().iterator();
            while (protocolItr.hasNext())
            {
                ProtocolParser _protocol = ( ProtocolParser )protocolItr.next();
                // Any protocol named exactly "jrmp" triggers the additional jrmp step.
                if (_protocol.getName().compareTo( "jrmp" ) == 0)
                    supportJRMP = true;
            }
        }
        
        if ( supportJRMP )
            this.generateJRMPStubSkeletion(  path );
        // Loading runs only after all generation has finished, so freshly written classes are
        // included.
        appClassLoader.loadPackagefromFile(StubSkeletonLoader,t_urls);
    }

    /**
     * As in the iiop pass, only beans with a remote view are generated for. Errors are logged
     * rather than thrown, so deployment goes on even if these classes are missing.
     */
    private void generateJRMPStubSkeletion( String path )
    {
        logger.debug ("Auto generate jrmp utility classes.....");
        Iterator tt_beans=appInfo.getComponentList().iterator();
        Vector remote = new Vector();
        Vector home = new Vector();
        StringBuffer cp = new StringBuffer();
        BeanDeploymentInfo t_bean=null;
        while(tt_beans.hasNext())
        {
            t_bean=(BeanDeploymentInfo)tt_beans.next();
            if(!t_bean.isRemote()) continue;
                home.add(t_bean.getHomeName());
		remote.add(t_bean.getRemoteName());
                
                cp.append(System.getProperty("path.separator") + appInfo.getAppPath() 
                        + File.separator + t_bean.getModuleName());                
        }
        if ( remote.size() > 0 )
        {
	    // Eleven fixed slots, one more than the iiop pass for "-skeletononly", then a home/remote
	    // pair for each bean; output goes to the directory in the pkuas.stubs property.
	    String[] rargs=new String[11+remote.size()*2];
		rargs[0]="-protocol"; 
                rargs[1]="jrmp"; 
                rargs[2]="-remote";
                rargs[3]="remote_ejb"; 
                rargs[4]="-sourcepath"; 
                rargs[5]=appInfo.getAppPath()+File.separator+"util";
                rargs[6]="-targetpath"; 
                rargs[7]= System.getProperty( "pkuas.stubs" );
                logger.debug( "stubs:" + rargs[7]);
                rargs[8]="-skeletononly";
                rargs[9]="-ejbpath";
                // remote is non-empty here, so cp holds at least one entry and cutting the leading
                // separator is safe.
                rargs[10]=cp.toString().substring(1);
                for(int i=0;i<remote.size();i++)
                {
                    rargs[11+i*2]=(String)(home.elementAt(i));
                    rargs[12+i*2]=(String)(remote.elementAt(i));
                }
                try
                {
                    ClassLoader oldcl = Thread.currentThread().getContextClassLoader();
                    Thread.currentThread().setContextClassLoader( appClassLoader );
                    Generator t_gen =
                            ( Generator )Class.forName( "pku.as.communication.proxy.Generator", false, appClassLoader).newInstance();
                    t_gen.output = false;
                    for( int k = 0; k < rargs.length; k++ )
                    {
                        logger.debug(rargs[k] + " ");
                    }
                    t_gen.getProxies(rargs);
                    // The context loader is restored only on success; when getProxies throws, the
                    // application loader stays set on this thread.
                    Thread.currentThread().setContextClassLoader(oldcl);
                    
                }
                catch ( Exception ex )
                {
                    logger.error( "Error when auto generate HomeFake and Fake: " );
                    logger.error(ex);
                }
            // No rmic step for the HomeFake and Fake classes: since Java 5 UnicastRemoteObject
            // exports them with dynamic proxy stubs.
        }
    }

    public static void main( String[] args)
            throws Exception
    {
    }
}
