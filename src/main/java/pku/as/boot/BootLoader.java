package pku.as.boot;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

/**
 * The application specific classloader of PKUAS.
 * With this BootLoader, PKUAS can override the default Classloader used by
 * default by the JVM.
 */
public class BootLoader extends URLClassLoader {
    /**
     * New a BootLoader to load the class from the given jar files and from
     * every jar in the given directories; the jars are also appended to
     * "java.class.path".
     */
    public BootLoader(File[] dir, ClassLoader parent) {
        // Starts with no URLs; each jar found below is added with addURL, in the order the entries
        // of dir are given.
        super(new URL[0], parent);
        
        StringBuffer sb = new StringBuffer();
        String jcp = System.getProperty("java.class.path");
        if (jcp != null) {
            // The existing class path is kept first and each added jar is appended after it with a
            // trailing separator, so the resulting property ends in a separator.
            sb.append(jcp).append(File.pathSeparator);
        }
        
        for (int j = 0; j < dir.length; j++) {
            // A plain entry counts only if it is an existing file whose name ends in ".jar";
            // anything else is skipped without notice.
            if (!dir[j].isDirectory()){
                if((dir[j].isFile()) && (dir[j].getName().endsWith(".jar"))){
                    try {
                        sb.append(dir[j].getCanonicalPath()).append(
                                File.pathSeparator);
                        // A jar whose path or URL cannot be resolved is skipped, and the loading
                        // continues with the next one.
                        addURL(dir[j].toURI().toURL());
                    }
                    catch (MalformedURLException e) {                    
                    }
                    catch (IOException e) {                    
                    }
                }
            }                       
            else{
                File[] jars = dir[j].listFiles();            
                ArrayList<URL> urllist = new ArrayList<URL>();
                // Only the top level of the directory is scanned; jars in subdirectories are not
                // added.
                for (int i = 0; i < jars.length; i++) {
                    if(jars[i].isFile() && jars[i].getName().endsWith(".jar")){                    
                        try {
                            sb.append(jars[i].getCanonicalPath()).append(
                                    File.pathSeparator);
                            addURL(jars[i].toURI().toURL());
                        }
                        catch (MalformedURLException e) {                    
                        }
                        catch (IOException e) {                    
                        }
                    }
                }
            }
        }       
        // Set after every jar has been processed, so later readers of "java.class.path" see the
        // kernel jars too.
        System.setProperty("java.class.path", sb.toString());
    }

    /**
     * Creates a new BootLoader for the specified URLs using the default
     * delegation parent ClassLoader.
     */
    public BootLoader(final URL[] urls) {
        super(urls);

    }

    /**
     * Creates a new BootLoader for the specified URLs using the given parent
     * ClassLoader for delegation.
     */
    public BootLoader(final URL[] urls, final ClassLoader parent) {
        super(urls, parent);
    }
    
    /**
     * Load the class specified by the name with this BootLoader, resolving it.
     */
    public Class loadClass(String classname) throws ClassNotFoundException{
        // Always resolves (links) the class before returning it, unlike the one-argument default.
        return super.loadClass(classname, true);
    }
}
