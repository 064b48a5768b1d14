/*
 * Gives InitialContext users one view of this JVM's naming. Lookups pass either to
 * SmartCtxFactory.lookup, which walks the thread's plugin stack or the JVM-wide chain, or to a
 * remote SmartSPI when one was supplied. Every other operation acts on the factory's in-memory
 * root, after SmartCtxFactory.storeName rewrites its name, so "java:comp/env/x" and
 * "proto#java:comp/env/x" both reach "comp/env/x" from the root.
 */
package pku.as.naming;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * The context an InitialContext gets from {@link SmartCtxFactory}: lookups go
 * through the plugin chain, or to the server that a SmartSPI provider URL names,
 * everything else to the store of this JVM.
 */
class SmartContext implements Context
{
	/**
	 * Copied in the constructor, so later changes to the caller's table and to this context's
	 * environment do not reach each other.
	 */
	private final Hashtable m_env;

	/** the server's naming, or null to look up in this JVM */
	private final SmartSPI m_spi;

	SmartContext(Hashtable p_env, SmartSPI p_spi)
	{
		m_env = p_env == null ? new Hashtable() : (Hashtable) p_env.clone();
		m_spi = p_spi;
	}

	public Object lookup(String p_name) throws NamingException
	{
		// With no remote server the name goes unchanged into the plugins, which strip any "proto#"
		// or "java:" part themselves.
		if (m_spi == null)
			return SmartCtxFactory.lookup(p_name);
		try
		{
			return m_spi.lookup(p_name);
		}
		catch (RemoteException e)
		{
			// RemoteException is not a NamingException, so it is wrapped, with the original as
			// root cause, to fit the Context signature.
			NamingException t_ne = new NamingException(e.getMessage());
			t_ne.setRootCause(e);
			throw t_ne;
		}
	}

	public Object lookup(Name p_name) throws NamingException
	{
		return lookup(MemoryContext.toString(p_name));
	}

	public void bind(String p_name, Object p_obj) throws NamingException
	{
		// Binds in this JVM's store even when m_spi is set, because only lookups go to the remote
		// server. A plain name such as "x" is bound at the root, not under comp/env.
		SmartCtxFactory.getRoot().bind(SmartCtxFactory.storeName(p_name), p_obj);
	}

	public void bind(Name p_name, Object p_obj) throws NamingException
	{
		bind(MemoryContext.toString(p_name), p_obj);
	}

	public void rebind(String p_name, Object p_obj) throws NamingException
	{
		SmartCtxFactory.getRoot().rebind(SmartCtxFactory.storeName(p_name), p_obj);
	}

	public void rebind(Name p_name, Object p_obj) throws NamingException
	{
		rebind(MemoryContext.toString(p_name), p_obj);
	}

	public void unbind(String p_name) throws NamingException
	{
		// Unlike bind, a plain name is removed from the root when bound there and otherwise from
		// comp/env, matching where lookupStore finds it.
		SmartCtxFactory.unbindStore(p_name);
	}

	public void unbind(Name p_name) throws NamingException
	{
		unbind(MemoryContext.toString(p_name));
	}

	public void rename(String p_oldName, String p_newName) throws NamingException
	{
		// Each name is rewritten on its own, so "java:a" can be renamed to a plain "b";
		// MemoryContext.rename binds the new name before removing the old one.
		SmartCtxFactory.getRoot().rename(SmartCtxFactory.storeName(p_oldName), SmartCtxFactory.storeName(p_newName));
	}

	public void rename(Name p_oldName, Name p_newName) throws NamingException
	{
		rename(MemoryContext.toString(p_oldName), MemoryContext.toString(p_newName));
	}

	public NamingEnumeration list(String p_name) throws NamingException
	{
		// An empty name lists the root itself.
		return SmartCtxFactory.getRoot().list(SmartCtxFactory.storeName(p_name));
	}

	public NamingEnumeration list(Name p_name) throws NamingException
	{
		return list(MemoryContext.toString(p_name));
	}

	public NamingEnumeration listBindings(String p_name) throws NamingException
	{
		return SmartCtxFactory.getRoot().listBindings(SmartCtxFactory.storeName(p_name));
	}

	public NamingEnumeration listBindings(Name p_name) throws NamingException
	{
		return listBindings(MemoryContext.toString(p_name));
	}

	public void destroySubcontext(String p_name) throws NamingException
	{
		SmartCtxFactory.getRoot().destroySubcontext(SmartCtxFactory.storeName(p_name));
	}

	public void destroySubcontext(Name p_name) throws NamingException
	{
		destroySubcontext(MemoryContext.toString(p_name));
	}

	public Context createSubcontext(String p_name) throws NamingException
	{
		return SmartCtxFactory.getRoot().createSubcontext(SmartCtxFactory.storeName(p_name));
	}

	public Context createSubcontext(Name p_name) throws NamingException
	{
		return createSubcontext(MemoryContext.toString(p_name));
	}

	public Object lookupLink(String p_name) throws NamingException
	{
		// The store holds no link objects, so a link lookup takes the same route as lookup,
		// including to the remote server.
		return lookup(p_name);
	}

	public Object lookupLink(Name p_name) throws NamingException
	{
		return lookup(p_name);
	}

	public NameParser getNameParser(String p_name) throws NamingException
	{
		return SmartCtxFactory.getRoot().getNameParser(p_name);
	}

	public NameParser getNameParser(Name p_name) throws NamingException
	{
		return SmartCtxFactory.getRoot().getNameParser(p_name);
	}

	public Name composeName(Name p_name, Name p_prefix) throws NamingException
	{
		return SmartCtxFactory.getRoot().composeName(p_name, p_prefix);
	}

	public String composeName(String p_name, String p_prefix) throws NamingException
	{
		return SmartCtxFactory.getRoot().composeName(p_name, p_prefix);
	}

	public Object addToEnvironment(String p_propName, Object p_propVal) throws NamingException
	{
		return m_env.put(p_propName, p_propVal);
	}

	public Object removeFromEnvironment(String p_propName) throws NamingException
	{
		return m_env.remove(p_propName);
	}

	public Hashtable getEnvironment() throws NamingException
	{
		return (Hashtable) m_env.clone();
	}

	/**
	 * The store is shared by the whole server; closing this handle releases nothing.
	 */
	public void close() throws NamingException
	{
	}

	public String getNameInNamespace() throws NamingException
	{
		// Names given to this context resolve from the root of the store, whose own path is "".
		return "";
	}
}
