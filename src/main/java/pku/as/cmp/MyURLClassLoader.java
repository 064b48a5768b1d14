package pku.as.cmp;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The context class loader during a CMP transform; the unpacked module directories are added to
 * it one by one as they are found.
 */
public class MyURLClassLoader extends URLClassLoader {

    public MyURLClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public void addAUrl(URL url) {
        // addURL is protected in URLClassLoader; this makes it callable from outside. Later URLs
        // are searched after earlier ones.
        addURL(url);
    }
}
