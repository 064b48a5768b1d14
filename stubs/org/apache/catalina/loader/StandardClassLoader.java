/*
 * Stand-in for catalina's org.apache.catalina.loader.StandardClassLoader, because the catalina 4.1.36
 * jar on Maven Central leaves out the bootstrap loader classes and no registry serves them.
 * WebappClassLoader asks each parent loader of this type for the optional packages it makes
 * available; a plain URLClassLoader otherwise.
 */
package org.apache.catalina.loader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class StandardClassLoader extends URLClassLoader {

	public StandardClassLoader(final URL[] repositories, final ClassLoader parent) {
		super(repositories, parent);
	}

	/**
	 * The optional packages that the manifests of this loader's jar files declare.
	 */
	public Extension[] findAvailable() {
		final List available = new ArrayList();
		final URL[] urls = getURLs();
		for (int i = 0; i < urls.length; i++) {
			if (!"file".equals(urls[i].getProtocol()) || !urls[i].getPath().endsWith(".jar"))
				continue;
			try {
				final JarFile jar = new JarFile(new File(urls[i].toURI()));
				try {
					final Manifest manifest = jar.getManifest();
					if (manifest != null)
						available.addAll(Extension.getAvailable(manifest));
				} finally {
					jar.close();
				}
			} catch (final IOException e) {
				// an unreadable jar offers nothing
			} catch (final java.net.URISyntaxException e) {
			}
		}
		return (Extension[]) available.toArray(new Extension[available.size()]);
	}
}
