/*
 * Client-side entry point for logging in and out of a remote login service reached through JNDI. A
 * static initializer selects the naming factory, and init optionally sets the provider URL that
 * later InitialContext lookups use. Each login or logout overload normalizes its arguments down to
 * a domain and a Principal, looks up the LoginServer, and forwards the call. After a successful
 * login, the principal and the returned token are stored in SecurityContext for the calling code.
 */
package pku.as.security.login;

import java.rmi.RemoteException;
import java.security.Principal;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.login.LoginException;

import pku.as.security.SecurityContext;
import pku.as.security.SimplePrincipal;

public class LoginClient {
	/*
	 * Set InitialContext to use our factory.
	 */
	static {
		// Runs once when the class loads, so every InitialContext created in login and logout uses
		// this factory unless the property is later overwritten.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY,
				"pku.as.naming.SmartCtxFactory");
	}

	private LoginClient() {
	}

	/**
	 * Builds "host:port" and appends it to the fixed prefix, so host "srv" and port 900 give
	 * "IDL:omg.org/CORBA/SmartSPI:1.1/srv:900". A null host leaves any existing provider URL
	 * untouched. It must run before login or logout, because the property is read when the
	 * InitialContext is constructed.
	 */
	public static void init(String host, int port) {
		if (host != null) {
			String t_hp = new StringBuffer().append(host).append(":").append(
					String.valueOf(port)).toString();
			System.setProperty(Context.PROVIDER_URL, new StringBuffer().append(
					"IDL:omg.org/CORBA/SmartSPI:1.1/").append(t_hp).toString());
		}
	}

	public static Object login(String domain, String username, char[] passwd)
	throws LoginException, RemoteException {
		// The char array is turned into a String here, so the server receives a String credential
		// rather than a char array.
		return login(domain, username, String.valueOf(passwd));
	}

	public static Object login(String domain, String username, Object passwd)
	throws LoginException, RemoteException {
		// Rejected before a SimplePrincipal is built from the name.
		if (username == null)
			throw new LoginException("Username null");
		return login(domain, new SimplePrincipal(username), passwd);
	}

	public static Object login(String domain, Principal sp, Object passwd)
	throws LoginException, RemoteException {
		InitialContext t_ctx = null;
		LoginServer ls = null;

		if (domain == null)
			throw new LoginException("Security domain null");
		if (sp == null)
			throw new LoginException("Principal null");

		// get the remote service
		Object token = null;
		try {
			t_ctx = new InitialContext();
			// The looked-up reference has to be narrowed before it can be cast to LoginServer; a
			// naming failure is rethrown as a RemoteException with the cause attached.
			ls = (LoginServer) PortableRemoteObject.narrow(t_ctx.lookup("java:comp/env/cos/LoginServer"), LoginServer.class);
		} catch (NamingException ne) {
			throw new RemoteException("JNDI naming", ne);
		}
		if (ls == null)
			throw new RemoteException("LoginServer failure");

		try {
			token = ls.login(domain, sp, passwd);
		} catch (LoginException le) {
			throw le;
		} catch (RemoteException re) {
			throw re;
		}

		// Reached only if the remote login returned normally; any LoginException or
		// RemoteException skips these lines and leaves SecurityContext unchanged.
		SecurityContext.setPrincipal(sp);
		SecurityContext.setCredential(token);
		return token;
	}

	public static void logout(String domain, String username, Object token)
	throws RemoteException {
		// Logout declares only RemoteException, so argument errors are reported with that type
		// rather than LoginException.
		if (username == null)
			throw new RemoteException("Username null");
		logout(domain, new SimplePrincipal(username), token);
	}

	public static void logout(String domain, Principal sp, Object token)
	throws RemoteException {
		InitialContext t_ctx = null;
		LoginServer ls = null;

		if (domain == null)
			throw new RemoteException("Security domain null");
		if (sp == null)
			throw new RemoteException("Principal null");

		// get the remote service
		try {
			t_ctx = new InitialContext();
			ls = (LoginServer) PortableRemoteObject.narrow(t_ctx.lookup("java:comp/env/cos/LoginServer"), LoginServer.class);
		} catch (NamingException ne) {
			throw new RemoteException("JNDI naming", ne);
		}
		if (ls == null)
			throw new RemoteException("LoginServer failure");

		try {
			ls.logout(domain, sp, token);
		} catch (RemoteException re) {
			throw re;
		}
	}
}
