package pku.as.naming;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * The server's JNDI: one naming space for the whole JVM.
 * <p>
 * A lookup goes to the calling thread's top plugin (the EJB being called,
 * see pushPlugin), else to the JVM-wide chain (e.g. the web container's
 * plugin, see pushContext), which ends in the server's in-memory store. A
 * thread plugin continues with the JVM-wide chain, never with the plugin of an
 * outer EJB call on the same thread.
 * <p>
 * The store is one tree with "comp/env" present from the start. A "java:"
 * name is resolved from the root without the prefix; a plain name is looked
 * up (and unbound) at the root, then under comp/env. bind, rebind and
 * createSubcontext act on the store directly.
 * <p>
 * With a provider URL "IDL:omg.org/CORBA/SmartSPI:1.1/host:port" (in the
 * environment or the system properties), lookups go to the naming service of
 * the server at host:port instead (a client in another JVM).
 */
public class SmartCtxFactory implements InitialContextFactory
{
	private static final String JAVA_PREFIX = "java:";

	private static final String ENV_CONTEXT = "comp/env";

	private static final String SPI_PREFIX = "IDL:omg.org/CORBA/SmartSPI:1.1/";

	/** the client side of SmartSPI, in libs/ (reached by name, as the kernel does) */
	private static final String SPI_STUB = "pku.as.naming.remote.SmartSPIStub";

	private static final String PRO_CLASS = "javax.rmi.CORBA.PortableRemoteObjectClass";

	/** the root of the store */
	private static final MemoryContext s_root = new MemoryContext("");

	/** the end of every chain: looks names up in the store */
	private static final ContextPlugin s_store = new ContextPlugin()
	{
		public Object lookup(String p_name) throws NamingException
		{
			return lookupStore(p_name);
		}
	};

	/** top of the JVM-wide chain */
	private static ContextPlugin s_chain = s_store;

	/** per thread: the stack of plugins pushed by EJB calls */
	private static final ThreadLocal s_threadPlugins = new ThreadLocal()
	{
		protected Object initialValue()
		{
			return new ArrayList();
		}
	};

	static
	{
		try
		{
			// comp/env must exist before any lookup, since lookupStore casts it to Context for the
			// plain-name fallback. If it cannot be made, the class fails to initialize.
			s_root.createSubcontext("comp").createSubcontext("env");
		}
		catch (NamingException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public SmartCtxFactory()
	{
	}

	public Context getInitialContext(Hashtable p_env) throws NamingException
	{
		Object t_url = p_env == null ? null : p_env.get(Context.PROVIDER_URL);
		if (t_url == null)
			t_url = System.getProperty(Context.PROVIDER_URL);
		// No provider URL, or one without the SmartSPI prefix, gives a context of this JVM.
		if (t_url == null || !t_url.toString().startsWith(SPI_PREFIX))
			return new SmartContext(p_env, null);
		String t_hp = t_url.toString().substring(SPI_PREFIX.length());
		// The last colon splits host from port: "host:2030" gives host "host" and port 2030.
		// Without a colon, substring(0, -1) throws, and that is reported as a bad provider URL.
		int t_pos = t_hp.lastIndexOf(':');
		// what the client finds is narrowed into the server's stubs, as the server's Main sets it
		if (System.getProperty(PRO_CLASS) == null)
			System.setProperty(PRO_CLASS, "pku.as.communication.proxy.PortableRemoteObjectImpl");
		try
		{
			// Any failure here, such as a missing stub class or a port that is not a number,
			// becomes "Bad provider URL" with the cause attached.
			SmartSPI t_spi = (SmartSPI) Class.forName(SPI_STUB, true, Thread.currentThread().getContextClassLoader())
				.getConstructor(new Class[] { String.class, int.class })
				.newInstance(new Object[] { t_hp.substring(0, t_pos), Integer.valueOf(t_hp.substring(t_pos + 1)) });
			return new SmartContext(p_env, t_spi);
		}
		catch (Exception e)
		{
			NamingException t_ne = new NamingException("Bad provider URL " + t_url);
			t_ne.setRootCause(e);
			throw t_ne;
		}
	}

	/**
	 * Makes p_plugin the first link of this thread's lookups until popPlugin.
	 */
	public static void pushPlugin(ContextPlugin p_plugin)
	{
		((ArrayList) s_threadPlugins.get()).add(p_plugin);
	}

	public static void popPlugin()
	{
		ArrayList t_stack = (ArrayList) s_threadPlugins.get();
		// Popping an empty stack does nothing, so an unmatched pop does not throw.
		if (!t_stack.isEmpty())
			t_stack.remove(t_stack.size() - 1);
	}

	/**
	 * Puts p_plugin on top of the JVM-wide chain, in front of the earlier top.
	 */
	public static synchronized void pushContext(ContextPlugin p_plugin)
	{
		// The new plugin continues with the former top. Pushes and pops must nest, or the wrong
		// plugin is removed.
		p_plugin.setNext(s_chain);
		s_chain = p_plugin;
	}

	/**
	 * Removes the top of the JVM-wide chain; the store itself stays.
	 */
	public static synchronized void popContext()
	{
		// The store is never popped, so an extra popContext leaves the chain ending in it.
		if (s_chain != s_store)
			s_chain = s_chain.getNext();
	}

	static synchronized ContextPlugin getContextChain()
	{
		return s_chain;
	}

	/**
	 * A lookup through the plugins, as an InitialContext's lookup does it.
	 */
	static Object lookup(String p_name) throws NamingException
	{
		ArrayList t_stack = (ArrayList) s_threadPlugins.get();
		// Only the top of this thread's stack is asked; plugins of outer EJB calls on the thread
		// are skipped.
		ContextPlugin t_first = t_stack.isEmpty() ? getContextChain()
			: (ContextPlugin) t_stack.get(t_stack.size() - 1);
		return t_first.lookup(p_name);
	}

	/**
	 * The name as the store sees it: without a "proto#" prefix.
	 */
	private static String strip(String p_name)
	{
		// Everything up to and including the first '#' is dropped: "iiop#java:comp/env/x" becomes
		// "java:comp/env/x".
		int t_pos = p_name.indexOf('#');
		return t_pos == -1 ? p_name : p_name.substring(t_pos + 1);
	}

	static Object lookupStore(String p_name) throws NamingException
	{
		String t_name = strip(p_name);
		if (t_name.startsWith(JAVA_PREFIX))
			return s_root.lookup(t_name.substring(JAVA_PREFIX.length()));
		try
		{
			return s_root.lookup(t_name);
		}
		catch (NameNotFoundException e)
		{
			try
			{
				// Only NameNotFoundException falls through to comp/env; other errors propagate. If
				// comp/env misses too, the root's exception is thrown.
				return ((Context) s_root.lookup(ENV_CONTEXT)).lookup(t_name);
			}
			catch (NameNotFoundException e2)
			{
				throw e;
			}
		}
	}

	/**
	 * The store name of a bind, rebind or createSubcontext: "java:" names
	 * without the prefix, plain names as given; both from the root.
	 */
	static String storeName(String p_name)
	{
		String t_name = strip(p_name);
		if (t_name.startsWith(JAVA_PREFIX))
			return t_name.substring(JAVA_PREFIX.length());
		return t_name;
	}

	static MemoryContext getRoot()
	{
		return s_root;
	}

	/**
	 * Unbinds a "java:" name from the root; a plain name from the root when it
	 * is bound there, else from comp/env.
	 */
	static void unbindStore(String p_name) throws NamingException
	{
		String t_name = strip(p_name);
		if (t_name.startsWith(JAVA_PREFIX))
		{
			s_root.unbind(t_name.substring(JAVA_PREFIX.length()));
			return;
		}
		try
		{
			// This lookup only probes where the name lives. A name bound at the root shadows the
			// one under comp/env, and only the root binding is removed.
			s_root.lookup(t_name);
		}
		catch (NameNotFoundException e)
		{
			((Context) s_root.lookup(ENV_CONTEXT)).unbind(t_name);
			return;
		}
		s_root.unbind(t_name);
	}
}
