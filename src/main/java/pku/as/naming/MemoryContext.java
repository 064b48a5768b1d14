/*
 * Keeps a tree of named objects in memory: each node maps one name component to its bound object,
 * and a bound object that is itself a Context acts as a child node. Each operation splits its name
 * at "/" and handles a single component in this node under the map's lock. It passes the rest of a
 * compound name to the child bound under the first component, so each level locks only its own
 * map.
 */
package pku.as.naming;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;

/**
 * A node of the server's in-memory naming tree. Names are "/"-separated and
 * relative to this node; objects are stored as given (a Referenceable stays
 * itself, it is not turned into a Reference).
 */
class MemoryContext implements Context
{
	/**
	 * Names given to the parser become CompositeName objects, whose components toString joins back
	 * with "/" before the string methods resolve them.
	 */
	private static final NameParser PARSER = new NameParser()
	{
		public Name parse(String p_name) throws NamingException
		{
			return new CompositeName(p_name);
		}
	};

	/**
	 * The full path from the root, such as "comp/env" for the env node under comp; the root has
	 * "". It feeds error messages and getNameInNamespace.
	 */
	private final String m_path;

	/**
	 * Maps one component to its object. A HashMap accepts null values, so the methods check
	 * containsKey rather than comparing get with null, which tells a name bound to null from an
	 * unbound one.
	 */
	private final Map m_bindings = new HashMap();

	/**
	 * The environment of this node alone; a child made by createSubcontext starts with an empty
	 * one.
	 */
	private final Hashtable m_env = new Hashtable();

	MemoryContext(String p_path)
	{
		m_path = p_path;
	}

	/**
	 * Splits a name into its components; empty ones ("a//b", a leading "/") are dropped.
	 */
	static String[] split(String p_name)
	{
		// Example: "/comp//env/x" gives ["comp", "env", "x"], and "" or "/" gives an empty array,
		// which lookup treats as this node.
		StringTokenizer t_st = new StringTokenizer(p_name, "/");
		String[] t_comps = new String[t_st.countTokens()];
		for (int i = 0; i < t_comps.length; i++)
			t_comps[i] = t_st.nextToken();
		return t_comps;
	}

	static String toString(Name p_name)
	{
		StringBuffer t_sb = new StringBuffer();
		// Components "comp" and "env" become "comp/env"; an empty Name becomes "".
		for (int i = 0; i < p_name.size(); i++)
		{
			if (i > 0)
				t_sb.append('/');
			t_sb.append(p_name.get(i));
		}
		return t_sb.toString();
	}

	private static String rest(String[] p_comps)
	{
		StringBuffer t_sb = new StringBuffer();
		// Starts at index 1 to drop the first component, so ["comp", "env", "x"] gives "env/x".
		for (int i = 1; i < p_comps.length; i++)
		{
			if (i > 1)
				t_sb.append('/');
			t_sb.append(p_comps[i]);
		}
		return t_sb.toString();
	}

	/**
	 * The context bound under the first component, which the rest of a compound name is
	 * resolved in.
	 */
	private Context subcontext(String p_comp) throws NamingException
	{
		Object t_obj;
		// The lock is held only for the read, so the recursive call on the child runs without this
		// node's lock and no thread holds two nodes' locks at once.
		synchronized (m_bindings)
		{
			if (!m_bindings.containsKey(p_comp))
				throw new NameNotFoundException(childPath(p_comp) + " not bound");
			t_obj = m_bindings.get(p_comp);
		}
		if (!(t_obj instanceof Context))
			throw new NotContextException(childPath(p_comp) + " is not a context");
		return (Context) t_obj;
	}

	private String childPath(String p_comp)
	{
		// Children of the root get no leading slash: "comp" under the root, "comp/env" under comp.
		return m_path.length() == 0 ? p_comp : m_path + "/" + p_comp;
	}

	public Object lookup(String p_name) throws NamingException
	{
		String[] t_comps = split(p_name);
		// An empty name resolves to this node itself; listing depends on that to recognise a
		// listing of this node.
		if (t_comps.length == 0)
			return this;
		if (t_comps.length > 1)
			return subcontext(t_comps[0]).lookup(rest(t_comps));
		synchronized (m_bindings)
		{
			if (!m_bindings.containsKey(t_comps[0]))
				throw new NameNotFoundException(childPath(t_comps[0]) + " not bound");
			return m_bindings.get(t_comps[0]);
		}
	}

	public Object lookup(Name p_name) throws NamingException
	{
		return lookup(toString(p_name));
	}

	public void bind(String p_name, Object p_obj) throws NamingException
	{
		String[] t_comps = split(p_name);
		if (t_comps.length == 0)
			throw new NamingException("Cannot bind an empty name");
		// Intermediate contexts are not created here: binding "a/b" while "a" is unbound throws
		// NameNotFoundException from subcontext.
		if (t_comps.length > 1)
		{
			subcontext(t_comps[0]).bind(rest(t_comps), p_obj);
			return;
		}
		synchronized (m_bindings)
		{
			if (m_bindings.containsKey(t_comps[0]))
				throw new NameAlreadyBoundException(childPath(t_comps[0]) + " already bound");
			m_bindings.put(t_comps[0], p_obj);
		}
	}

	public void bind(Name p_name, Object p_obj) throws NamingException
	{
		bind(toString(p_name), p_obj);
	}

	public void rebind(String p_name, Object p_obj) throws NamingException
	{
		String[] t_comps = split(p_name);
		if (t_comps.length == 0)
			throw new NamingException("Cannot bind an empty name");
		if (t_comps.length > 1)
		{
			subcontext(t_comps[0]).rebind(rest(t_comps), p_obj);
			return;
		}
		synchronized (m_bindings)
		{
			// Replaces whatever is bound, including a child context, which drops that whole
			// subtree from the tree.
			m_bindings.put(t_comps[0], p_obj);
		}
	}

	public void rebind(Name p_name, Object p_obj) throws NamingException
	{
		rebind(toString(p_name), p_obj);
	}

	/**
	 * Unbinding a name that is not bound succeeds; a missing intermediate context does not.
	 */
	public void unbind(String p_name) throws NamingException
	{
		String[] t_comps = split(p_name);
		if (t_comps.length == 0)
			throw new NamingException("Cannot unbind an empty name");
		if (t_comps.length > 1)
		{
			subcontext(t_comps[0]).unbind(rest(t_comps));
			return;
		}
		synchronized (m_bindings)
		{
			m_bindings.remove(t_comps[0]);
		}
	}

	public void unbind(Name p_name) throws NamingException
	{
		unbind(toString(p_name));
	}

	public void rename(String p_oldName, String p_newName) throws NamingException
	{
		// The lookup runs before the bind and the bind before the unbind, so a missing old name or
		// a taken new name throws with both names left as they were. Between the two steps the
		// object is bound under both names.
		Object t_obj = lookup(p_oldName);
		bind(p_newName, t_obj);
		unbind(p_oldName);
	}

	public void rename(Name p_oldName, Name p_newName) throws NamingException
	{
		rename(toString(p_oldName), toString(p_newName));
	}

	public NamingEnumeration list(String p_name) throws NamingException
	{
		return listing(p_name, false);
	}

	public NamingEnumeration list(Name p_name) throws NamingException
	{
		return list(toString(p_name));
	}

	public NamingEnumeration listBindings(String p_name) throws NamingException
	{
		return listing(p_name, true);
	}

	public NamingEnumeration listBindings(Name p_name) throws NamingException
	{
		return listBindings(toString(p_name));
	}

	private NamingEnumeration listing(String p_name, boolean p_bindings) throws NamingException
	{
		// When the name points to another node, the listing is handed to that node with an empty
		// name, so the snapshot is taken under that node's own lock.
		Object t_target = lookup(p_name);
		if (!(t_target instanceof Context))
			throw new NotContextException(p_name + " is not a context");
		if (t_target != this)
			return p_bindings ? ((Context) t_target).listBindings("") : ((Context) t_target).list("");

		List t_list = new ArrayList();
		synchronized (m_bindings)
		{
			Iterator t_it = m_bindings.entrySet().iterator();
			while (t_it.hasNext())
			{
				Map.Entry t_entry = (Map.Entry) t_it.next();
				String t_name = (String) t_entry.getKey();
				Object t_obj = t_entry.getValue();
				// A null binding gets a null class name rather than failing.
				String t_class = t_obj == null ? null : t_obj.getClass().getName();
				t_list.add(p_bindings ? new Binding(t_name, t_class, t_obj) : new NameClassPair(t_name, t_class));
			}
		}
		// The list was copied while locked, so the enumeration shows the bindings of this moment
		// and later binds do not disturb iteration.
		return new ListEnumeration(t_list.iterator());
	}

	public void destroySubcontext(String p_name) throws NamingException
	{
		String[] t_comps = split(p_name);
		if (t_comps.length == 0)
			throw new NamingException("Cannot destroy an empty name");
		if (t_comps.length > 1)
		{
			subcontext(t_comps[0]).destroySubcontext(rest(t_comps));
			return;
		}
		synchronized (m_bindings)
		{
			// A name that is not bound is treated as already destroyed.
			if (!m_bindings.containsKey(t_comps[0]))
				return;
			if (!(m_bindings.get(t_comps[0]) instanceof Context))
				throw new NotContextException(childPath(t_comps[0]) + " is not a context");
			// The child is removed whether or not it is empty, taking all its bindings with it.
			m_bindings.remove(t_comps[0]);
		}
	}

	public void destroySubcontext(Name p_name) throws NamingException
	{
		destroySubcontext(toString(p_name));
	}

	/**
	 * @throws NameAlreadyBoundException when the name is bound already
	 */
	public Context createSubcontext(String p_name) throws NamingException
	{
		String[] t_comps = split(p_name);
		if (t_comps.length == 0)
			throw new NamingException("Cannot create an empty name");
		// Every intermediate context must already exist. Each new node's path extends its
		// parent's, so "comp" then "env" gives "comp/env".
		if (t_comps.length > 1)
			return subcontext(t_comps[0]).createSubcontext(rest(t_comps));
		synchronized (m_bindings)
		{
			if (m_bindings.containsKey(t_comps[0]))
				throw new NameAlreadyBoundException(childPath(t_comps[0]) + " already bound");
			MemoryContext t_ctx = new MemoryContext(childPath(t_comps[0]));
			m_bindings.put(t_comps[0], t_ctx);
			return t_ctx;
		}
	}

	public Context createSubcontext(Name p_name) throws NamingException
	{
		return createSubcontext(toString(p_name));
	}

	public Object lookupLink(String p_name) throws NamingException
	{
		// The tree holds no link objects, so a link lookup is a plain lookup.
		return lookup(p_name);
	}

	public Object lookupLink(Name p_name) throws NamingException
	{
		return lookup(p_name);
	}

	public NameParser getNameParser(String p_name) throws NamingException
	{
		// One parser serves every name, because the whole tree uses one "/" syntax.
		return PARSER;
	}

	public NameParser getNameParser(Name p_name) throws NamingException
	{
		return PARSER;
	}

	public Name composeName(Name p_name, Name p_prefix) throws NamingException
	{
		// The prefix is cloned so that addAll does not change the caller's Name; addAll returns
		// that same extended clone.
		Name t_result = (Name) p_prefix.clone();
		return t_result.addAll(p_name);
	}

	public String composeName(String p_name, String p_prefix) throws NamingException
	{
		// Example: name "x" with prefix "comp/env" gives "comp/env/x"; when either part is empty,
		// the other is returned unchanged.
		if (p_prefix.length() == 0)
			return p_name;
		if (p_name.length() == 0)
			return p_prefix;
		return p_prefix + "/" + p_name;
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
	 * The tree lives as long as the server; closing a handle on it releases nothing.
	 */
	public void close() throws NamingException
	{
	}

	public String getNameInNamespace() throws NamingException
	{
		return m_path;
	}

	/**
	 * A snapshot of a node's bindings.
	 */
	static class ListEnumeration implements NamingEnumeration
	{
		private final Iterator m_it;

		ListEnumeration(Iterator p_it)
		{
			m_it = p_it;
		}

		public boolean hasMore()
		{
			return m_it.hasNext();
		}

		public Object next()
		{
			return m_it.next();
		}

		public boolean hasMoreElements()
		{
			return m_it.hasNext();
		}

		public Object nextElement()
		{
			if (!m_it.hasNext())
				throw new NoSuchElementException();
			return m_it.next();
		}

		/**
		 * There is nothing to release, because the enumeration holds only an iterator over a
		 * copied list.
		 */
		public void close()
		{
		}
	}
}
