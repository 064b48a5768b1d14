package pku.as.naming;

import javax.naming.NamingException;

/**
 * A link of the lookup chain of {@link SmartCtxFactory}. A plugin resolves the
 * names it knows (an EJB's or a web application's environment) and hands the
 * others to getNext(). Names reach it as given by the caller, e.g.
 * "java:comp/env/x" or "proto#java:comp/env/x"; a plugin strips what it needs.
 */
public abstract class ContextPlugin
{
	/**
	 * Null means continue with the JVM-wide chain. setNext(null) restores that behaviour rather
	 * than ending the chain.
	 */
	private ContextPlugin m_next = null;

	public ContextPlugin()
	{
	}

	public abstract Object lookup(String p_name) throws NamingException;

	/**
	 * The next link; never null. A plugin without its own next (one pushed per
	 * thread for an EJB call) continues with the current JVM-wide chain, which
	 * ends in the server's naming store.
	 */
	public ContextPlugin getNext()
	{
		// Read once so that a concurrent setNext cannot change the field between the null check
		// and the return.
		ContextPlugin t_next = m_next;
		return t_next != null ? t_next : SmartCtxFactory.getContextChain();
	}

	public void setNext(ContextPlugin p_next)
	{
		m_next = p_next;
	}
}
