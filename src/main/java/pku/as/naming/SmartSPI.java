package pku.as.naming;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * The server's naming as a remote object: a client whose provider URL is
 * "IDL:omg.org/CORBA/SmartSPI:1.1/host:port" looks names up through it (see
 * SmartCtxFactory), the server serves it on the naming service's port.
 */
public interface SmartSPI extends Remote
{
	/**
	 * @return the object bound under p_name in the server's naming
	 */
	public Object lookup(String p_name) throws NamingException, RemoteException;
}
