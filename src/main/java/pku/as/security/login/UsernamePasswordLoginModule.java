package pku.as.security.login;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import pku.as.security.SimplePrincipal;

/**
 * A JAAS login module that asks the callback handler for a user name and a password and
 * compares the password with the one a subclass expects (getUsersPassword). Subclasses may
 * change the comparison in validatePassword.
 */
public abstract class UsernamePasswordLoginModule implements LoginModule {
	protected Subject subject;
	protected CallbackHandler callbackHandler;
	protected Map sharedState;
	protected Map options;

	private String username;
	private Principal identity;
	private boolean loginOk = false;

	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map sharedState, Map options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = sharedState;
		this.options = options;
	}

	/**
	 * Reads the user name and password through the callback handler and validates them.
	 * @throws FailedLoginException when the password does not validate
	 */
	public boolean login() throws LoginException {
		// Cleared first, so a failed attempt never leaves an earlier success in place for commit.
		loginOk = false;
		if (callbackHandler == null)
			throw new LoginException("No CallbackHandler to obtain the user name and password");

		NameCallback nc = new NameCallback("User name: ");
		PasswordCallback pc = new PasswordCallback("Password: ", false);
		try {
			callbackHandler.handle(new Callback[] { nc, pc });
		} catch (Exception e) {
			// Handler failures, including UnsupportedCallbackException, become a plain
			// LoginException. A wrong name or password gives FailedLoginException instead.
			throw new LoginException("CallbackHandler failure: " + e.toString());
		}
		username = nc.getName();
		if (username == null)
			throw new FailedLoginException("No user name");
		// The password is copied into a String before clearPassword wipes the callback's array.
		char[] tmp = pc.getPassword();
		String inputPassword = (tmp == null) ? null : new String(tmp);
		pc.clearPassword();

		// Called after username is set, so a subclass can use getUsername to look up the expected
		// password.
		String expectedPassword = getUsersPassword();
		if (!validatePassword(inputPassword, expectedPassword))
			throw new FailedLoginException("Password Incorrect/Password Required");

		// The principal is created only after validation succeeds; commit adds it to the subject.
		identity = new SimplePrincipal(username);
		loginOk = true;
		return true;
	}

	/**
	 * Adds the logged in principal to the subject.
	 */
	public boolean commit() throws LoginException {
		if (!loginOk)
			return false;
		subject.getPrincipals().add(identity);
		return true;
	}

	/**
	 * Returns false when this module's login did not succeed, which tells the LoginContext to
	 * ignore this module.
	 */
	public boolean abort() throws LoginException {
		if (!loginOk)
			return false;
		loginOk = false;
		username = null;
		identity = null;
		return true;
	}

	/**
	 * Removes only the principal this module added, and it also works after a failed or aborted
	 * login.
	 */
	public boolean logout() throws LoginException {
		if (identity != null)
			subject.getPrincipals().remove(identity);
		loginOk = false;
		identity = null;
		return true;
	}

	protected String getUsername() {
		return username;
	}

	/**
	 * @return the password the user must give
	 */
	protected abstract String getUsersPassword() throws LoginException;

	/**
	 * @return true when the input password equals the expected one
	 */
	protected boolean validatePassword(String inputPassword, String expectedPassword) {
		// A null on either side fails, so a missing expected password never matches anything.
		if (inputPassword == null || expectedPassword == null)
			return false;
		return inputPassword.equals(expectedPassword);
	}
}
