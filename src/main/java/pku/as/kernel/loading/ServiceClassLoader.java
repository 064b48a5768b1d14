package pku.as.kernel.loading;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * <p>URL class loader for services, exposed as an MBean</p>
 * 
 */
public class ServiceClassLoader extends URLClassLoader 
implements ServiceClassLoaderMBean{


	private ClassLoader parent = null; 
	private ClassLoader system = null; 

	/**
	 * Constructor for ServiceClassLoader Object
	 * 
	 */
	public ServiceClassLoader (ClassLoader parent)
	{
		// With no URLs of its own, every lookup goes to the parent until URLs are added.
		super (new URL [0], parent);
		this.parent = parent;
		this.system = getSystemClassLoader ();
	}


	/**
	 * Load required class
	 * 
	 * @param name  Name of the class
	 */
	public Class loadClass (String name) throws ClassNotFoundException
	{
		// Passing true resolves the class before it is returned, so callers get a linked class.
		return (super.loadClass (name, true));
	}

	/**
	 * Constructor for ServiceClassLoader Object
	 * 
	 */
	public ServiceClassLoader (URL repositories[], ClassLoader parent)
	{
		super (repositories, parent);
		this.parent = parent;
		this.system = getSystemClassLoader ();
	}

	/**
	 * Constructor for ServiceClassLoader Object
	 * 
	 */
	public ServiceClassLoader (URL repositories[])
	{
		super (repositories);
		// The superclass still delegates to the system class loader here, even though the parent
		// field stays null.
		this.parent = null;
		this.system = getSystemClassLoader ();
	}

}
