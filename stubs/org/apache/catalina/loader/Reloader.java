/*
 * Stand-in for catalina's org.apache.catalina.loader.Reloader, because the catalina 4.1.36 jar on
 * Maven Central leaves out the bootstrap loader classes and no registry serves them. WebappClassLoader
 * implements this interface; a class loader that can tell when its repositories have changed.
 */
package org.apache.catalina.loader;

public interface Reloader {

	/** Adds a repository (a URL as a String) to the places classes are loaded from. */
	public void addRepository(String repository);

	/** Returns the repositories, as Strings. */
	public String[] findRepositories();

	/** True when a class or resource loaded through this loader has changed since. */
	public boolean modified();
}
