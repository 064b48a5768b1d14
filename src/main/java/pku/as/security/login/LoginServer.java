package pku.as.security.login;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.Principal;

import javax.security.auth.login.LoginException;

/**
 * Remote login service: served on LSPort and bound at java:comp/env/cos/LoginServer.
 */
public interface LoginServer extends Remote {
	/**
	 * Authenticates the principal with the credential in the security domain.
	 * @return the token that later calls carry as their credential
	 */
	public Object login(String domain, Principal principal, Object credential)
	throws LoginException, RemoteException;

	/**
	 * Ends the login the token stands for.
	 */
	public void logout(String domain, Principal principal, Object token)
	throws RemoteException;
}
