package pku.as.application;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import pku.as.cmp.CMP20Engine;
import pku.as.logger.Log;
import pku.as.metadata.ApplicationInfo;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.utility.AppClassLoader;
import pku.as.utility.FileUtil;
import pku.as.utility.JarMaker;
import pku.as.utility.ThreadLocalStack;

/**
 * A ApplicationManager is an EJB service.
 */
public class ApplicationManager implements ApplicationManagerMBean {
    /**
     * a log.
     */
    private static Log m_log;

    /**
     * ejb service's jmx server.
     */
    private static MBeanServer m_server;

    /**
     * applications.
     */
    private static ArrayList m_appList;

    /**
     * deployment directory.
     */
    private static String DEPLOY_DIR;

    /**
     * applications' directory.
     */
    private static String APP_DIR;

    /**
     * home directory of PKUAS.
     */
    private static String PKUAS_HOME;

    /**
     * applications' info store.
     */
    private static ApplicationStore m_appStore;

    /**
     * no more than one Application Manager.
     */
    private static ApplicationManager m_instance;

    /**
     * whether auto-deploymeng switch is open or not.
     */
    public static boolean isAutomated = true;

    /**
     * auto-deploy delay.
     */
    public static long m_delayTime = 10000L;

    /**
     * Plain static flag; nothing in this class reads or writes it, so it has no effect on the
     * deploy thread.
     */
    public static boolean sleep = false;

    /**
     * whether a deployment tool is deploying or not.
     */
    public static boolean toolDeploying = false;

    /**
     * used for synchronization.
     */
    private static Object key = new Object();

    /**
     * One stack per thread, so nested bean deployments on the same thread see their own innermost
     * BeanDeploymentInfo. Callers must pair each push with a pop.
     */
    private static ThreadLocalStack threadBDI = null;

    static {
        // per-thread stack of bean deployment infos
        threadBDI = new ThreadLocalStack();
    }

    /**
     * Returns the innermost info pushed by the current thread without removing it.
     */
    public static BeanDeploymentInfo getThreadBDI() {
        return (BeanDeploymentInfo) threadBDI.peek();
    }

    public static BeanDeploymentInfo popThreadBDI() {
        return (BeanDeploymentInfo) threadBDI.pop();
    }

    public static void pushThreadBDI(BeanDeploymentInfo bdi) {
        threadBDI.push(bdi);
    }

    /**
     * objectname of application manager.
     */
    private ObjectName objectName;

    /**
     * get objectname of application manager.
     *@return   objectname.
     */
    public ObjectName getObjectName() {
        return objectName;
    }

    /**
     * construct an application manager with the given jmx server.
     * Only the first instance initializes the manager's state.
     * @param p_server the given jmx server.
     */
    public ApplicationManager(MBeanServer p_server) {
        // Every later construction returns at once, leaving the static state and the store as the
        // first instance set them up. A second instance also gets no objectName of its own.
        if (m_instance != null) {
            return;
        }

        try {
            // A malformed name is only printed, so objectName stays null; the constructor still
            // goes on to set up the rest.
            objectName = new ObjectName(new StringBuffer().append(
                    "Service:name=").append("ApplicationManager").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_server = p_server;
        m_appList = new ArrayList();
        m_log = new Log("ApplicationManager");
        // These system properties are read once here. If one is unset the path stays null, and
        // every later path built from it will contain "null".
        DEPLOY_DIR = System.getProperty("pkuas.deployed");
        APP_DIR = System.getProperty("pkuas.application");
        PKUAS_HOME = System.getProperty("PKUAS_HOME");
        // The store is built after the directories are known, since it resolves entries against
        // APP_DIR and DEPLOY_DIR.
        m_appStore = new ApplicationStore(APP_DIR, DEPLOY_DIR);
        m_instance = this;
    }

    /**
     * load  applications.
     * This method defines a filter first, then walk through the application
     * directory using a filter and call install() method to install all of
     * them.
     */
    public void loadApplications() {
        File m_dir = new File(APP_DIR);

        // listFiles returns null when APP_DIR is missing or unreadable; the loop condition below
        // checks for that instead of failing.
        File[] m_jars = m_dir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                String name = pathname.getName();

                return (name.endsWith(".jar") || name.endsWith(".ear"));
            }
        });

        // handle jars and ears
        for (int i = 0; (m_jars != null) && (i < m_jars.length); i++) {
            File t_jar = m_jars[i];

            // Only the bare file name is passed. install and pre_deployApp rebuild the full paths
            // from APP_DIR and DEPLOY_DIR.
            install(t_jar.getName());
        }
    }

    /**
     * stop and uninstall applications.
     * Bear in mind that all the applications will be stopped and
     * uninstalled.
     */
    public void stopApplications() {
        // Each application is only undeployed. Its MBean stays registered and its name stays in
        // m_appList.
        Iterator t_tenum = m_appList.iterator();

        while (t_tenum.hasNext()) {
            ObjectName oname = (ObjectName) t_tenum.next();

            try {
                // A failure on one application is logged and the loop goes on, so one broken app
                // does not stop the others from being undeployed.
                m_server.invoke(oname, "undeploy", new Object[0],
                        new String[0]);
            } catch (Exception e) {
                m_log.error(new StringBuffer().append("Error stopping app:")
                        .append(oname).toString(), e);
            }
        }
    }

    /**
     * do any necessary precomputation before deploy applications.
     *@param p_fileName
     *@return   give some necessary precomputation.
     *@throws ApplicationException
     */
    private final Application pre_deployApp(String p_fileName)
            throws ApplicationException {
        String sourcePath = new StringBuffer().append(APP_DIR)
                .append(File.separator)
                .append(p_fileName).toString();
        String targetPath = new StringBuffer().append(DEPLOY_DIR)
                .append(File.separator)
                .append(p_fileName).toString();
        Application r_app = null;
        File targetFile = new File(targetPath);

        // whether application has changed?
        boolean isModified = m_appStore.isModified(p_fileName);

        // back up
        File backDir = new File(new StringBuffer().append(APP_DIR).append(
                File.separator).append("back").toString());

        // The back directory sits inside APP_DIR. It is not a .jar or .ear, so the file filters
        // never pick it up as an application.
        if (!backDir.exists()) {
            backDir.mkdirs();
        }

        // Conversion runs before unpacking so that the unpacked tree comes from the converted
        // archive.
        if (isModified) {
            // whether this application is cmp? if it is cmp ,transform it into bmp
            if (CMP20Engine.work(APP_DIR, p_fileName, PKUAS_HOME)) {
                m_log.debug(new StringBuffer().append(p_fileName).append(
                        "is cmp? : true").toString());

                try {
                    File sourceFile = new File(sourcePath);
                    String tempPath = new StringBuffer().append(PKUAS_HOME)
                            .append(File.separator)
                            .append("repository").append(File.separator)
                            .append("work").append(File.separator).append(
                                    "localhost").toString();

                    File tempFile = new File(tempPath, p_fileName);
                    File backFile = new File(backDir, p_fileName);

                    // if the transformed legal ,copy the transformed file to the original lcoation
                    if (tempFile.exists()) {
                        // backup the original file
                        FileUtil.copyFile(sourceFile, backFile, true);

                        // delete the original file
                        FileUtil.deleteFile(sourceFile);

                        // copy the transform file to source location
                        FileUtil.copyFile(tempFile, sourceFile, true);

                        // delete the transform file
                        FileUtil.deleteFile(tempFile);
                    } else {
                        m_log.debug("transform failed.");
                    }
                } catch (Exception e) {
                    // Errors during the swap are swallowed and deployment carries on with whatever
                    // file is now at sourcePath.
                    e.printStackTrace();
                }

                m_log.debug("cmp to bmp: finish.");
            } else {
                m_log.debug(new StringBuffer().append(p_fileName).append(
                        "is cmp? : false").toString());
            }
        }

        // if application modified ,unpack it.
        if (isModified) {
            try {
                targetFile.mkdirs();
                JarMaker.unpackJar(sourcePath, targetPath);
            } catch (Exception e) {
                throw new ApplicationException(new StringBuffer().append(
                        "Error unpacking ").append(p_fileName).toString(), e);
            }
        }

        try {
            URL[] urls = { new File(targetPath).toURL() };
            // Each application gets its own loader rooted at the unpacked directory, with the
            // thread context loader as parent.
            if (p_fileName.endsWith("ear")) {
                ClassLoader parent = Thread.currentThread().getContextClassLoader();
                AppClassLoader appLoader = new AppClassLoader(urls, parent);
                ApplicationDeployer deployer = new ApplicationDeployer(appLoader,
                        targetPath);

				// builds full application
                r_app = new Application(appLoader,
                        deployer.buildApplication(isModified));
            } else if (p_fileName.endsWith("jar")) {
                ClassLoader parent = Thread.currentThread().getContextClassLoader();
                AppClassLoader appLoader = new AppClassLoader(urls, parent);
                ApplicationDeployer deployer = new ApplicationDeployer(appLoader,
                        targetPath);
                // A standalone jar is also copied into its own unpacked directory, giving
                // DEPLOY_DIR/x.jar/x.jar.
                String targetJarPath = new String(new StringBuffer().append(
                        targetPath).append(File.separator).append(p_fileName).
                        toString());
                FileUtil.copyFile(sourcePath, targetJarPath, true);

                // builds standalone module
                r_app = new Application(appLoader,
                        deployer.buildModule(isModified));
            }

            // Null when the name ends in neither ear nor jar.
            return r_app;
        } catch (Throwable e) {
            // clear app & delete info in store
            if (!isModified) {
                // Only for an unchanged app is the stored timestamp dropped. The next isModified
                // check then reports it as changed, which forces a full unpack and rebuild.
                m_appStore.deleteInfo(p_fileName);
            }

            e.printStackTrace();
            throw new ApplicationException(e.getMessage());
        }
    }

    /**
     * deploy the given application.
     * This method allows deploying any ear or jar file.
     * It will invoke pre_deployApp() first ,then call the Application's
     * install method and register the corresponding mbean.
     *@param p_fileName to be deployed.
     *@return   objectname of the application.
     */
    public ObjectName install(String p_fileName) {
        m_log.info(new StringBuffer().append("Begin to deploy ").append(
                p_fileName).toString());

        Application t_app = null;

        try {
            t_app = pre_deployApp(p_fileName);

            // If pre_deployApp returns null, this line throws a NullPointerException.
            // ApplicationException is the only thing caught here.
            t_app.install();
        } catch (ApplicationException e) {
            m_log.error("Error Deploying", e);
            e.printStackTrace();
            return null;
        }

        // A failure in pre_deployApp or install() has already returned null above, so nothing is
        // registered for it.
        if (t_app == null) {
            return null;
        }

        ObjectName t_oname = null;

        try {
            t_oname = new ObjectName(new StringBuffer().append("Application:name=")
                    .append(t_app.getAppName()).toString());
            // Registration fails if the name is already registered, so two archives with the same
            // app name cannot both be registered.
            m_server.registerMBean(t_app, t_oname);

            m_appList.add(t_oname);

            // save app info in a db file
            m_appStore.saveInfo(p_fileName);
        } catch (Exception e) {
            m_log.error("Error registering: ", e);

            e.printStackTrace();

            try {
                // Only the application's own undeploy is attempted on failure; its store entry is
                // left alone.
                t_app.undeploy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // add some prompt message.
        System.out.println(
                "**********************************************************");

        // This banner is printed even when registration failed, and t_oname may still be returned.
        System.out.println(new StringBuffer().append("**  The app ")
        		.append(p_fileName).append(" deployed!!!").toString());

        System.out.println(
                "**********************************************************");

        return t_oname;
    }

    /**
     *undeploy given application,then deploy it.
     *@param p_appName name of application.
     *@return   objectname of application.
     *@throws ApplicationException
     */
    public ObjectName redeploy(String p_appName)
            throws ApplicationException {
        boolean t_wasDeploying = toolDeploying;
        try {
            // Pauses the auto-deploy thread for the duration; finally restores the previous flag
            // even if this throws, so a stop set through stopAutoDeploy is kept.
            toolDeploying = true;

            ObjectName t_appName = new ObjectName(new StringBuffer().append(
                    "Application:name=").append(p_appName).toString());

            // if this app do not deploy.
            ApplicationInfo t_metaData;

            try {
                t_metaData = (ApplicationInfo) m_server.invoke(t_appName,
                        "getAppInfo", new Object[0], new String[0]);
            } catch (Exception e) {
                // If the app is not registered, the name given is treated as a file name and
                // installed directly. The method then returns null, not the new ObjectName.
                install(p_appName);

                return null;
            }

            String t_pathName = t_metaData.getAppPath();

            String t_fileName = new String("");

            // Extract pure file name
            int t_index = t_pathName.lastIndexOf(File.separator);

            if (t_index == -1) {
                t_fileName = t_pathName;
            } else {
                t_fileName = t_pathName.substring(t_index + 1);
            }

            // Undeploy runs first, so the store entry is deleted and the following install sees
            // the archive as modified.
            undeploy(p_appName);

            return install(t_fileName);
        } catch (Exception e) {
            throw new ApplicationException(e);
        }
        finally {
            toolDeploying = t_wasDeploying;
        }
    }

    /**
     * undeploy the given application.
     *@param p_appName application name.
     *@return   true if succeeds,false otherwise.
     * @throws ApplicationException
     */
    public boolean undeploy(String p_appName)
        throws ApplicationException {
        try {
            ObjectName t_appName = new ObjectName(new StringBuffer().append(
                    "Application:name=").append(p_appName).toString());
            // Shares the lock with the deploy thread, so a scan never interleaves with an
            // undeploy.
            synchronized (key) {

                // invoke application's undeploy() method
                m_server.invoke(t_appName, "undeploy", new Object[0],
                    new String[0]);

                m_log.info("unregister app Mbean.");

                // unregister mbeans
                m_server.unregisterMBean(t_appName);
                // Works because ObjectName compares by value; a fresh name equal to the registered
                // one is removed.
                m_appList.remove(t_appName);

                m_log.info("delete info in the appstore.");

                // delete the app from the appstore
                m_appStore.deleteInfo(p_appName);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApplicationException(e);
        }
    }

    /**
     * deploy the given application.
     *This method actually maps deploy() to application.
     *@param p_appName name of the application that will be deployed.
     *@return   true if succeeds,false otherwise.
     *@throws ApplicationException
     */
    public boolean deployApp(String p_appName)
            throws ApplicationException {
        try {
            m_log.info(new StringBuffer().append("Begin to deploy the app ").append(p_appName).toString());

			ObjectName t_appName = new ObjectName(new StringBuffer().append("Application:name=").append(p_appName).toString());

            m_server.invoke(t_appName, "deploy", new Object[0], new String[0]);

            m_log.info(new StringBuffer().append("The app ").append(p_appName).append(" deployed").toString());

            return true;
        } catch (Exception e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * stop the given application.
     *This method actually maps stop() to application.
     *@param p_appName name of the application.
     *@throws ApplicationException
     */
    public void stop(String p_appName) throws ApplicationException {
        try {
            m_log.info(new StringBuffer().append("Begin to stop the app ").append(p_appName).toString());

			ObjectName t_appName = new ObjectName(new StringBuffer().append("Application:name=").append(p_appName).toString());

            m_server.invoke(t_appName, "stop", new Object[0], new String[0]);

            m_log.info(new StringBuffer().append("The app ").append(p_appName).append(" stopped").toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApplicationException(e);
        }
    }

    /**
     * start the given application.
     *This method actually maps start() to application.
     *@param p_appName name of the application.
     *@throws ApplicationException
     */
    public void start(String p_appName) throws ApplicationException {
        try {
            m_log.info(new StringBuffer().append("Begin to start the app ").append(p_appName).toString());

			ObjectName t_appName =new ObjectName(new StringBuffer().append("Application:name=").append(p_appName).toString());

            m_server.invoke(t_appName, "start", new Object[0], new String[0]);

            m_log.info(new StringBuffer().append("The app ").append(p_appName).append(" started").toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApplicationException(e);
        }
    }

    /**
     * return an ArrayList of applications.
     *@return   ApplicationArrayList.
     */
    public ArrayList getAppList() {
        // Returns the live list, not a copy. Callers see, and can change, the manager's state.
        return m_appList;
    }

    /**
     * stop auto deploy.
     */
    public void stopAutoDeploy() {
        // Only sets the flag; a scan already in progress finishes first.
        toolDeploying = true;
    }

    /**
     * start auto deploy.
     */
    public void startAutoDeploy() {
        toolDeploying = false;
    }

    // Thread in charge of auto-deployment.
    public Thread pkuasDeployThread = new Thread() {
        public void run() {
            // isAutomated is a plain static, not volatile. Clearing it from another thread may not
            // be seen here, and the check only happens between cycles.
            while (isAutomated) {
                try {
                    // Waits before every scan, including the first, so nothing is auto-deployed
                    // for m_delayTime ms (10000 by default) after start.
                    sleep(m_delayTime);

                    // whether a deployment tool is deploying.
                    if (toolDeploying) {
                        continue;
                    }

                    // Locking on key is reentrant for this thread, so redeploy's undeploy can take
                    // it again here.
                    synchronized (key) { //check if any application is modified

                        File m_dir = new File(APP_DIR);

                        File[] m_jars = m_dir.listFiles(new FileFilter() {
                            public boolean accept(File pathname) {
                                String name = pathname.getName();

                                return (name.endsWith(".jar") ||
                                        name.endsWith(".ear"));
                            }
                        });

                        for (int i = 0; (m_jars != null) && (i < m_jars.length);
                                i++) {
                            File t_jar = m_jars[i];

                            // if modified, deploy it
                            try {
                                boolean isModified = m_appStore.isModified(t_jar.
                                        getName());

                                if (isModified) {
                                    m_log.info(new StringBuffer().append("The application ").append(t_jar.getName()).append(" has been modified, deploy it!!!").toString());

                                    // Goes through m_instance, the first manager built, whichever
                                    // object owns this thread.
                                    m_instance.redeploy(t_jar.getName());
                                }
                            } catch (ApplicationException e) {
                                // Only ApplicationException is caught. Any other runtime error
                                // ends the thread, because the outer catch handles only
                                // interruption.
                                m_log.error(new StringBuffer().append(
                                        "Error deploying app:").append(t_jar.
                                        getName()).toString(), e);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    };
}
