package pku.as.security.login;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import pku.as.security.admin.SecurityAdminImpl;

/**
 * A subclass of UsernamePasswordLoginModule which checks passwords
 * through the security admin.
 */
public class UsersRolesLoginModule extends UsernamePasswordLoginModule {
	private SecurityAdminImpl m_sAdmin = null;

	/**
	 * Overriden to obtain the security admin used for password checks.
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map sharedState, Map options) {
		super.initialize(subject, callbackHandler, sharedState, options);
		
		try {
			m_sAdmin = SecurityAdminImpl.getInstance();
		} catch (Exception e) {
			// On failure m_sAdmin stays null, so login throws instead of authenticating.
			return;
		}
	}

	/**
	 * Perform the authentication
	 */
	public boolean login() throws LoginException {
		// Fails the whole login rather than letting every password check return false.
		if (m_sAdmin == null)
			throw new LoginException("Authentication mechenism not available.");	
		return super.login();
	}

	/**
	 * Perform password validation
	 */
	protected boolean validatePassword(String inputPassword,
			String expectedPassword) {
		if (m_sAdmin == null)
			return false;
		
		try {
			// Any exception from logon counts as a wrong password; expectedPassword is never
			// consulted.
			m_sAdmin.logon(getUsername(), inputPassword);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	protected String getUsersPassword() {
		// Passwords are checked by the security admin, so none is expected here
		return null;
	}
}
