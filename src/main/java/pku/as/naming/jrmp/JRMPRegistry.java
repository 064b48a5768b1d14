package pku.as.naming.jrmp;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import pku.as.logger.Log;

/**
 * The RMI registry of the server; the JRMP acceptors rebind their home
 * proxies in it (//localhost:port/jndiNameHome).
 */
public class JRMPRegistry
{
	/**
	 * The standard RMI registry port, 1099, unless setPort is called before start.
	 */
	private int m_port = Registry.REGISTRY_PORT;

	private Log m_logger = new Log("JRMPRegistry");

	/** the registry of this JVM: the acceptors bind into it directly, so it never has to load an application's classes */
	private static Registry s_registry;

	public JRMPRegistry()
	{
	}

	public void setPort(int p_port)
	{
		m_port = p_port;
	}

	public void start() throws RemoteException
	{
		// the registry stays exported (and the JVM alive) until the process exits
		s_registry = LocateRegistry.createRegistry(m_port);
		m_logger.info("JRMP registry started on port " + m_port + ".");
	}

	public static Registry getRegistry()
	{
		// Null until start has run.
		return s_registry;
	}
}
