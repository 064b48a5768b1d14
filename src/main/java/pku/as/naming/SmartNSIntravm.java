package pku.as.naming;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.NamingException;

/**
 * In-VM name service of the IIOP acceptors: maps "host:port" to the object
 * that serves that acceptor, so a call to an IOR of this server can skip the
 * network.
 */
public class SmartNSIntravm
{
	/**
	 * Created when the class loads, one per JVM. Hashtable synchronizes each single call.
	 */
	private static SmartNSIntravm m_instance = new SmartNSIntravm();

	private Hashtable m_targets = new Hashtable();

	private SmartNSIntravm()
	{
	}

	public static SmartNSIntravm getInstance()
	{
		return m_instance;
	}

	/**
	 * Binds p_obj under p_name, replacing an earlier binding of that name.
	 */
	public void bind(String p_name, Object p_obj) throws RemoteException, NamingException
	{
		// Hashtable rejects null keys and values, so these are refused as a NamingException
		// instead of a NullPointerException.
		if (p_name == null || p_obj == null)
			throw new NamingException("Cannot bind " + p_name + " to " + p_obj);
		m_targets.put(p_name, p_obj);
	}

	public void unbind(String p_name)
	{
		// A null name is ignored rather than passed to Hashtable.
		if (p_name != null)
			m_targets.remove(p_name);
	}

	/**
	 * @return the bound object, or null when nothing is bound under p_name
	 */
	public Object lookup(String p_name)
	{
		if (p_name == null)
			return null;
		return m_targets.get(p_name);
	}
}
