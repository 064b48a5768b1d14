/*
 * Answers JAAS login callbacks from the principal and credential stored by setSecurityInfo, which
 * must be called before the login modules call handle.
 */
package pku.as.security.login;

import java.io.IOException;
import java.security.Principal;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Gives the login modules the principal and credential of a login request.
 */
public class SecurityContextHandler implements CallbackHandler {
	private Principal principal;
	private Object credential;

	public void setSecurityInfo(Principal principal, Object credential) {
		this.principal = principal;
		this.credential = credential;
	}

	/**
	 * Callbacks are answered in array order; any other callback type stops the loop with
	 * UnsupportedCallbackException.
	 */
	public void handle(Callback[] callbacks)
	throws IOException, UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				NameCallback nc = (NameCallback)callbacks[i];
				nc.setName((principal == null) ? null : principal.getName());
			} else if (callbacks[i] instanceof PasswordCallback) {
				PasswordCallback pc = (PasswordCallback)callbacks[i];
				// A char[] credential is passed as it is; any other object goes through toString,
				// so a String "abc" becomes its three chars, and null leaves the password null.
				if (credential instanceof char[])
					pc.setPassword((char[])credential);
				else if (credential != null)
					pc.setPassword(credential.toString().toCharArray());
				else
					pc.setPassword(null);
			} else {
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}
		}
	}
}
