/*
 * Generates proxy source files for remote interfaces from command-line arguments and can then
 * compile them. getProxies runs parseArgs to fill the option fields and the class-name vectors.
 * When -apppath is set, it runs parseApp, which replaces those names with the remote beans of an
 * unpacked application and switches the class loader. A GeneratorEngine, picked by protocol and
 * remote type, gets this object through init. For each entry it produces stub and skeleton files,
 * which are collected, compiled and optionally deleted. The home and remote vectors are read in
 * parallel by index, and metadatas is too once parseApp has filled it.
 */
package pku.as.communication.proxy;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import pku.as.application.ApplicationDeployer;
import pku.as.communication.ServiceProviderFactory;
import pku.as.metadata.ApplicationInfo;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.utility.AppClassLoader;
import pku.as.utility.JarMaker;

/**
 * Generates the proxies (stubs and skeletons) of remote interfaces
 * and optionally compiles them.
 */
public class Generator {
    /* The usage */
    public static String showUsage() {
        return new String(
                          "Usage: \n" +
                          "java GeneratorTester [-options] <class> \n" +
                          "options:\n" +
                          "-protocol:  the protocol encapsulated in the proxy, default is IIOP.\n" +
                          "-remote:  type of the compiled remote interface, e.g. EJB, IDL, Interface, default is EJB.\n" +
                          "-ejbpath:   the path of the classes of EJB remote and home.\n" +
                          "-sourcepath:   the path of the source files of compiled proxies.\n" +
                          "-targetpath:   the path of the classes of compiled proxies.\n" +
                          "-stubonly:  only stub, no skeleton. \n" +
                          "-skeletononly:  only skeleton, no stub. \n" +
                          "-notcompile:  do not compile the source files. \n" +
                          "-keepsource:  do not delete the source files. \n" +
                          "For example:\n" +
                          "java Generator -targetpath ..\\classes pku.as.test.Calculator \n"
                          );
    }

    /* the protocol type, e.g. IIOP, default is IIOP */
    public String protocolType = "iiop";
    /* the remote type: EJB, RMI, IDL, Interface. */
    public String remoteType = "remote_ejb";
    /* the EJB path for classes of EJB remote and home */
    public String ejbPath = ".";
    /* the path of generated source files */
    public String sourcePath = ".";
    /* the path of generated class files */
    public String targetPath = ".";
    /* create stub or skeleton?  default is both */
    public boolean createSkeleton = true;
    /**
     * Giving both -stubonly and -skeletononly clears both flags, so getProxies generates nothing
     * and compiles an empty list.
     */
    public boolean createStub = true;
    /* compile the source files or not? */
    public boolean compile = true;
    /* delete the source file after compile or not? */
    public boolean deleteSource = false;
    /* input: the class name */
    public Vector home = new Vector();
    /**
     * Filled in step with home: index i of home and remote names the home and remote class of the
     * same bean.
     */
    public Vector remote = new Vector();
    /**
     * Used instead of home and remote only when remoteType equals remote_interface; each
     * non-option argument adds one interface name.
     */
    public Vector remote_interface = new Vector();
    /**
     * Holds BeanDeploymentInfo entries added only by parseApp, one per home/remote pair it adds;
     * it stays empty for names given on the command line, and getProxies then passes null
     * metadata.
     */
    public Vector metadatas = new Vector();
    private ApplicationInfo appInfo;
    /**
     * Stays empty unless -apppath is given; getProxies compares it with the empty string to decide
     * whether to call parseApp.
     */
    private String appPath = "";
    /**
     * The directory the application is read from: the given directory itself, or the place an
     * archive is unpacked to.
     */
    private String tmpPath = "";
    /* the loader of the classes named: the context class loader, or the application's with -apppath */
    private ClassLoader classLoader;

    /**
     * Gates every progress line getProxies prints to the console.
     */
    public boolean output = true;

    /**
     * Parse the arguments
     *
     * @param   args    the command arguments, refer to method usage()
     */
    protected void parseArgs(String args[]) {
        // Value-taking options read args[++i], which also skips the value; such an option given
        // last makes this throw ArrayIndexOutOfBoundsException, and getProxies wraps that in a
        // GeneratorException.
        for (int i = 0; i < args.length; i++) {
            // protocol-type
            if (args[i].compareTo("-protocol") == 0) {
                protocolType = args[++i];
            } // remote-type
            else if (args[i].compareTo("-remote") == 0) {
                remoteType = args[++i];
            }
                        /* source-path
                     */
            else if (args[i].compareTo("-sourcepath") == 0) {
                sourcePath = args[++i];
            }
                        /* EJB-class-path
                     */
            else if (args[i].compareTo("-ejbpath") == 0) {
                ejbPath = args[++i];
                // Appending to the java.class.path property makes the path visible to the compile
                // step, which adds that property to javac's classpath; when the property is unset,
                // ejbPath alone becomes its value.
                String t_classpath = System.getProperty("java.class.path");
                if (t_classpath == null) {
                    t_classpath = ejbPath;
                } else {
                    t_classpath = t_classpath.concat(java.io.File.pathSeparator + ejbPath);
                }
                System.setProperty("java.class.path", t_classpath);
            }
                        /* target-path
                     */
            else if (args[i].compareTo("-targetpath") == 0) {
                targetPath = args[++i];
            }
                        /* stub or skeleton?
                     */
            else if (args[i].compareTo("-stubonly") == 0) {
                createSkeleton = false;
            } else if (args[i].compareTo("-skeletononly") == 0) {
                createStub = false;
            }
                        /* compile?
                     */
            else if (args[i].compareTo("-notcompile") == 0) {
                compile = false;
            }
                        /* source files will be deleted after compile or not
                     */
            else if (args[i].compareTo("-keepsource") == 0) {
                deleteSource = false;
            } else if (args[i].compareTo("-apppath") == 0) {
                appPath = args[++i];
            } else if (args[i].compareTo(" ") != 0) {
                // remoteType is tested as arguments arrive, so -remote must come before the class
                // names; for beans each entry consumes two arguments, e.g. "a.FooHome a.Foo" adds
                // a.FooHome to home and a.Foo to remote.
                if (remoteType.compareTo("remote_interface") != 0) {
                    home.add(args[i]);
                    String s = args[++i];
                    remote.add(s);
                } else {
                    remote_interface.add(args[i]);
                }

            }
        }
    }

    /**
     * Clears the command-line home and remote names first, so if appPath is missing or of the
     * wrong kind the lists stay empty and nothing is generated; any other error is only printed,
     * and getProxies carries on.
     */
    private void parseApp() {
        home.clear();
        remote.clear();
        try {
            String sourcePath = appPath;
            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                System.out.println("The apppath doesn't exist: " + sourcePath);
                return;
            } else if (!sourceFile.isDirectory() && !(sourcePath.endsWith(".jar") || sourcePath.endsWith(".ear"))) {
                System.out.println("The apppath should be a directary, a jar or an ear file!");
                return;
            } else {
                //unjar it to a temperate directary (a directory is used as it is)
                tmpPath = sourceFile.isDirectory() ? sourcePath : sourcePath.endsWith(".jar") ? sourcePath.substring(0, sourcePath.indexOf(".jar")) : sourcePath.substring(0, sourcePath.indexOf(".ear"));
                // An archive unpacks next to itself, cut before the first ".jar" or ".ear", e.g.
                // apps/shop.ear into apps/shop.
                File tmpFile = new File(tmpPath);
                tmpFile.mkdirs();
                if (!sourceFile.isDirectory())
                    JarMaker.unpackJar(sourcePath, tmpPath);

                //unjar the sub jar files under the temperate directary
                File[] subFiles = tmpFile.listFiles();
                // Only the top level is scanned; each nested jar, e.g. shop/ejb.jar, is unpacked
                // into a directory named without the suffix, shop/ejb.
                for (int i = 0; i < subFiles.length; ++i) {
                    if (subFiles[i].getAbsolutePath().endsWith(".jar")) {
                        File decompress = new File(subFiles[i].getAbsolutePath().substring(0, subFiles[i].getAbsolutePath().indexOf(".jar")));
                        JarMaker.unpackAppJar(subFiles[i], decompress);
                    }

                }

                //construct a class loader
                URL[] urls = {(new File(tmpPath).toURL())}; //the urls we should search
                // The context loader is the parent, so application classes can still resolve
                // classes visible to the caller.
                ClassLoader parent = Thread.currentThread().getContextClassLoader();
                AppClassLoader appLoader = new AppClassLoader(urls, parent);
                ApplicationDeployer appParser = new ApplicationDeployer(appLoader, tmpPath);
                appInfo = appParser.buildApplication(false);
                // Overrides the loader getProxies set just before calling parseApp, so later
                // Class.forName calls for bean entries search the unpacked application.
                classLoader = appLoader;

                //get the meta datas
                java.util.Iterator iterator = appInfo.getComponentList().iterator();
                // Beans are skipped rather than stopping the loop, so indexes stay aligned only
                // across the three vectors filled together below.
                while (iterator.hasNext()) {
                    BeanDeploymentInfo metadata = (BeanDeploymentInfo) iterator.next();
                    //beans without a remote view (message-driven beans) have no proxies, as in the deployer
                    if (!metadata.isRemote())
                        continue;
                    // Adds the module's directory under tmpPath to ejbPath once per remote bean,
                    // so the compile classpath can find its classes; a module with several beans
                    // is appended several times.
                    ejbPath = ejbPath + File.pathSeparator + tmpPath + File.separator + metadata.getModuleName();
                    home.add(metadata.getHomeName());
                    remote.add(metadata.getRemoteName());
                    // Kept at the same index as home and remote because getProxies reads
                    // metadatas.get(i) for entry i.
                    metadatas.add(metadata);
                }

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Generate the proxies: stub and skeleton
     *
     * @param args the command args, refer to the method usage()
     * @exception GeneratorException
     */
    public void getProxies(String args[]) throws GeneratorException
    {
        try {
            parseArgs(args);
            // Set before parseApp so that parseApp can replace it with the application's loader.
            classLoader = Thread.currentThread().getContextClassLoader();

            if(appPath.compareTo("") != 0)
                parseApp();

            if(output)
                System.out.println("protocolType: " + protocolType);
            // The engine is looked up by protocol first, then by remote type within that protocol.
            GeneratorEngine _ge = ServiceProviderFactory.getServiceProvider(protocolType).getGeneratorEngine(remoteType);
            // Must precede generation: the engine's file and compile helpers read sourcePath,
            // targetPath and ejbPath from the generator they hold.
            _ge.init(this);
            boolean hasHome, hasRemote;

            File[] _stubFiles;
            File[] _skeletonFiles;
            // Accumulates, in generation order, every source file to be passed to the compiler.
            Vector _sourceFiles = new Vector();

            if(remoteType.compareTo("remote_interface") != 0) {
                // Class names already seen; a home or remote shared by several entries has its
                // files queued only for the first entry.
                Vector files = new Vector();
                for(int i = 0; i < remote.size(); i++) {
                    String homeClass = (String) home.get(i);
                    String remoteClass = (String) remote.get(i);
                    if(files.contains(homeClass))
                        hasHome = true;
                    else {
                        hasHome = false;
                        files.add(homeClass);
                    }
                    if(files.contains(remoteClass))
                        hasRemote = true;
                    else {
                        hasRemote = false;
                        files.add(remoteClass);
                    }

                    if (createStub) {
                        // Metadata is null when no application was parsed, since metadatas is then
                        // empty.
                        _stubFiles = _ge.generateStub(Class.forName((String) home.get(i), false, classLoader), Class.forName((String) remote.get(i), false, classLoader), metadatas.isEmpty()? null: (BeanDeploymentInfo)metadatas.get(i));
                        // Index 0 is taken as the home's file and index 1 as the remote's; each is
                        // queued only if its class is new, and further elements are never queued.
                        // E.g. entries (H, R1) and (H, R2) queue H and R1, then only R2.
                        for (int j = 0; j < _stubFiles.length; j++) {
                            if(!hasHome && j == 0)
                                _sourceFiles.add(_stubFiles[j]);
                            if(!hasRemote && j == 1)
                                _sourceFiles.add(_stubFiles[j]);
                        }
                        if(output) {
                            System.out.println("*** [EJB]: " + remote.get(i));
                            System.out.println("******** [stub]: " + _stubFiles[0].getAbsolutePath());
                        }
                    }
                    if (createSkeleton) {
                        _skeletonFiles = _ge.generateSkeleton(Class.forName((String) home.get(i), false, classLoader),
                                                              Class.forName((String) remote.get(i), false, classLoader));
                        // An entry without a skeleton skips the rest of its iteration; its stub
                        // files stay queued.
                        if (_skeletonFiles == null || _skeletonFiles.length == 0) {
                            if(output)
                                System.out.println("*** [EJB]: " + remote.get(i) + " NO SKELETON");
                            continue;
                        }
                        for (int k = 0; k < _skeletonFiles.length; k++) {
                            if(!hasHome && k == 0)
                                _sourceFiles.add(_skeletonFiles[k]);
                            if(!hasRemote && k == 1)
                                _sourceFiles.add(_skeletonFiles[k]);
                        }
                        if(output) {
                            System.out.println("*** [EJB]: " + remote.get(i));
                            System.out.println("******** [skeleton]: " + _skeletonFiles[0].getAbsolutePath());
                        }
                    }
                }
            } else {
                // Interfaces are loaded through the context loader, not classLoader, and every
                // returned file is queued with no check for duplicates.
                for (int i = 0; i < remote_interface.size(); i++) {
                    if (createStub) {
                        _stubFiles = _ge.generateStub(Class.forName((String) remote_interface.get(i), false, Thread.currentThread().getContextClassLoader()), null);
                        for (int j = 0; j < _stubFiles.length; j++) {
                            _sourceFiles.add(_stubFiles[j]);
                        }
                        if(output) {
                            System.out.println("*** [EJB]: " + remote_interface.get(i));
                            System.out.println("******** [stub]: " + _stubFiles[0].getAbsolutePath());
                        }
                    }
                    if (createSkeleton) {
                        _skeletonFiles = _ge.generateSkeleton(Class.forName((String) remote_interface.get(i), false, Thread.currentThread().getContextClassLoader()), null);
                        if (_skeletonFiles == null || _skeletonFiles.length == 0) {
                            if(output)
                                System.out.println("*** [EJB]: " + remote_interface.get(i) + " NO SKELETON");
                            continue;
                        }
                        for (int k = 0; k < _skeletonFiles.length; k++) {
                            _sourceFiles.add(_skeletonFiles[k]);
                        }
                        if(output) {
                            System.out.println("*** [EJB]: " + remote_interface.get(i));
                            System.out.println("******** [skeleton]: " + _skeletonFiles[0].getAbsolutePath());
                        }
                    }
                }
            }

            // compileSourceFiles throws a GeneratorException when javac returns a nonzero status,
            // and that passes through unchanged.
            if (compile) {
                File[] _sFiles = new File[_sourceFiles.size()];
                for(int i = 0; i < _sourceFiles.size(); i++)
                    _sFiles[i] = (File)_sourceFiles.get(i);
                _ge.compileSourceFiles(_sFiles);
                if(output)
                    System.out.println("*** [classes]: " + targetPath);
                // Deletion happens only after a compile, so with -notcompile the sources are
                // always kept.
                if (deleteSource)
                    _ge.deleteSourceFiles(_sFiles);
            }
        } catch (GeneratorException ge) {
            // Rethrown as is so it is not wrapped twice; any other exception is printed, then
            // wrapped, keeping only its toString text.
            throw ge;
        } catch(Exception e) {
            e.printStackTrace();
            throw new GeneratorException(e);
        }
    }


    /**
     * The main method.
     *
     * @param args the command args, refer to the method usage()
     */
    public static void main(String[] args) {
        // With no arguments only the usage is printed; failures are printed and main returns
        // normally.
        if (args == null || args.length == 0) {
            System.out.println(showUsage());
        } else {
            try {
                Generator t_gen = new Generator();
                t_gen.getProxies(args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
