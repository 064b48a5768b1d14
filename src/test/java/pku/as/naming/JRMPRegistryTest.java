/*
 * Starts a JRMPRegistry on a free port and checks that it works as a plain RMI registry: an
 * exported object rebound by URL is found again by lookup and answers a call.
 */
package pku.as.naming;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

import pku.as.naming.jrmp.JRMPRegistry;

public class JRMPRegistryTest
{
	public interface Echo extends Remote
	{
		String echo(String s) throws RemoteException;
	}

	public static class EchoImpl implements Echo
	{
		public String echo(String s)
		{
			return s;
		}
	}

	@Test
	public void registryStartedAsMainStartsItAnswersLookups() throws Exception
	{
		// Binding port 0 lets the system choose a free port, which is read and then released for
		// the registry.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();

		JRMPRegistry registry = new JRMPRegistry();
		registry.setPort(port);
		registry.start();

		EchoImpl impl = new EchoImpl();
		// Port 0 exports the object on an anonymous port and returns a stub for it.
		Remote stub = UnicastRemoteObject.exportObject(impl, 0);
		try
		{
			// as the JRMP acceptor binds a home
			Naming.rebind("//localhost:" + port + "/EchoHome", stub);
			Echo found = (Echo) LocateRegistry.getRegistry("127.0.0.1", port).lookup("EchoHome");
			assertEquals("hi", found.echo("hi"));
		}
		finally
		{
			// Forced unexport releases the object even if a call is still running.
			UnicastRemoteObject.unexportObject(impl, true);
		}
	}
}
