package pku.as.security.login;

import java.security.Principal;

import javax.security.auth.login.LoginException;

/**
 * Checks a token given out at login.
 */
public interface TokenLogin {
	/**
	 * @return true when the token is a current login in the domain
	 * @throws LoginException when it is not
	 */
	public boolean verifyToken(String domain, Principal principal, Object token)
	throws LoginException;
}
