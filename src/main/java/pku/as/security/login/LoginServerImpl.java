/*
 * Server side of the login service, used as a single shared instance. login authenticates a
 * principal through a JAAS LoginContext, then issues a token and records it in an in-memory cache
 * keyed by domain and principal name. verifyToken and logout look that record up and compare
 * tokens. The GUEST principal bypasses both JAAS and the cache.
 */
package pku.as.security.login;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Arrays;

import javax.security.auth.Subject;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import pku.as.logger.Log;
import pku.as.security.SimplePrincipal;
import pku.as.utility.TimedCachePolicy;

public class LoginServerImpl implements LoginServer, TokenLogin {
	private static LoginServerImpl lsImpl = null;
	private Log log = null;
	private CurrentUsers currentUsers = null;
	/**
	 * The JAAS configuration name passed to LoginContext; the domain argument of login is not used
	 * for this and only becomes part of the cache key.
	 */
	private String securityDomain = "other";

	private LoginServerImpl() {
		log = new Log("Security-LoginServer");
		currentUsers = new CurrentUsers();
	}

	public static synchronized LoginServerImpl getInstance() {
		if (lsImpl == null)
			lsImpl = new LoginServerImpl();
		return lsImpl;
	}

	/**
	 * Returns false only for a null principal and true at once for GUEST. Otherwise the token must
	 * be a Token instance that matches the cached entry, or a LoginException is thrown, so a
	 * caller never sees false for a non-null principal.
	 */
	public boolean verifyToken(String p_domain, Principal p_p, Object p_token)
	throws LoginException {
		boolean t_isvalid = false;

		if (p_p == null)
			return t_isvalid;

		//Forcibly authenticate the GUEST
		if (p_p.equals(SimplePrincipal.GUEST))
			return true;

		// JAAS verification
		if (!(p_token instanceof Token))
			throw new LoginException(new StringBuffer().append("Authentication=(").append(p_p.getName()).append(") : Failure").toString());
		t_isvalid = currentUsers.isIn(p_domain, p_p, p_token);

		// Authentication fail
		if (!t_isvalid)
			throw new LoginException(new StringBuffer().append("Authentication=(").append(p_p.getName()).append(") : Failure").toString());
		return t_isvalid;
	}

	public Object login(String domain, Principal principal, Object credential)
	throws LoginException, RemoteException {
		// GUEST receives a guest token without JAAS checks and without a cache entry.
		if (principal.equals(SimplePrincipal.GUEST))
			return TokenGenerator.getGuestToken();

		String pname = principal.getName();

		// set the SecurityContextHandler
		SecurityContextHandler handler = new SecurityContextHandler();
		// The handler carries the principal and credential to the configured login modules through
		// their callbacks.
		handler.setSecurityInfo(principal, credential);
		// create a Subject
		Subject subject = new Subject();

		// get LoginContext
		LoginContext lc = null;
		try {
			// A failure here means the JAAS configuration could not be set up; it is logged as an
			// error and rethrown.
			lc = new LoginContext(securityDomain, subject, handler);
		} catch (LoginException le) {
			this.log.error(new StringBuffer().append("Login=(").append(pname).append(") , Error occured : ").append(le.toString()).toString());
			throw le;
		}

		// ask login (JAAS verification)
		try {
			// Each LoginException subtype is logged and rethrown as is, so the caller can still
			// tell an expired account or credential from a plain failure.
			lc.login();
		} catch (AccountExpiredException aee) {
			this.log.info(new StringBuffer().append("Login=(").append(pname).append(") : account has expired.").toString());
			throw aee;
		} catch (CredentialExpiredException cee) {
			this.log.info(new StringBuffer().append("Login=(").append(pname).append(") : credential has expired.").toString());
			throw cee;
		} catch (FailedLoginException fle) {
			this.log.info(new StringBuffer().append("Login=(").append(pname).append(") : Failure").toString());
			throw fle;
		} catch (LoginException le) {
			this.log.info(new StringBuffer().append("Login=(").append(pname).append(") : Failure").toString());
			throw le;
		}

		this.log.info(new StringBuffer().append("Login=(").append(pname).append(") : Success").toString());
		Object token = TokenGenerator.generateToken(principal);
		// Recording the token replaces any earlier entry for the same domain and name, so a
		// principal's previous token stops validating once it logs in again.
		currentUsers.addUser(domain, principal, token);

		return token;
	}

	public void logout(String domain, Principal p, Object token)
	throws RemoteException {
		// A missing entry or a token mismatch is only logged; logout never throws here.
		if (!currentUsers.delUser(domain, p, token))
			this.log.info(new StringBuffer().append("Logout=(").append(p.getName()).append(") : Failure").toString());
		else
			this.log.info(new StringBuffer().append("Logout=(").append(p.getName()).append(") : Success").toString());
	}

	/**
	 * Holds active logins in a timed cache; the key is built the same way by addUser, delUser and
	 * isIn.
	 */
	private static class CurrentUsers {
		private TimedCachePolicy domainCache = null;

		public CurrentUsers() {
			this.domainCache = new TimedCachePolicy(0x708, true, 60);
			// If start fails, the error is only printed and construction still completes.
			try {
				this.domainCache.start();
			} catch (Exception e) {
				System.err.println("Failed to initialize TimedCachePolicy");
			}
		}

		public boolean addUser(String p_domain, Principal p_p, Object p_token) {
			CurrentUsers.DomainInfo t_info = new CurrentUsers.DomainInfo();
			t_info.domain = p_domain;
			t_info.principal = p_p;
			t_info.token = p_token;

			String t_key = null;
			// Domain "other" and name "admin" give the key "other#admin"; with a null domain the
			// bare name is the key.
			if (p_domain != null)
				t_key = new StringBuffer().append(p_domain).append("#").append(p_p.getName()).toString();
			else
				t_key = p_p.getName();

			// The peek, remove and insert happen under one lock, so concurrent logins for the same
			// key cannot interleave between removal and insertion.
			synchronized (this.domainCache) {
				// invalidate old token
				if (this.domainCache.peek(t_key) != null)
					this.domainCache.remove(t_key);

				this.domainCache.insert(t_key, t_info);
			}

			return true;
		}

		public boolean delUser(String p_domain, Principal p_p, Object p_token) {
			String t_key = null;
			if (p_domain != null)
				t_key = new StringBuffer().append(p_domain).append("#").append(p_p.getName()).toString();
			else
				t_key = p_p.getName();

			// The token must match before removal, so a stale token cannot delete a newer login's
			// entry.
			if (!isIn(p_domain, p_p, p_token))
				return false;
			synchronized (this.domainCache) {
				if (this.domainCache.peek(t_key) != null)
					this.domainCache.remove(t_key);
			}
			return true;
		}

		public boolean isIn(String p_domain, Principal p_p, Object p_token) {
			boolean t_isvalid = false;
			CurrentUsers.DomainInfo t_info = null;

			String t_key = null;
			if (p_domain != null)
				t_key = new StringBuffer().append(p_domain).append("#").append(p_p.getName()).toString();
			else
				t_key = p_p.getName();

			synchronized (this.domainCache) {
				t_info = (CurrentUsers.DomainInfo)this.domainCache.get(t_key);
			}
			if (t_info == null)
				return t_isvalid;

			Object t_subjectToken = t_info.token;

			// A null token matches only a stored null token. Otherwise the given token's class
			// must be the stored token's class or a subclass. The values are then compared by
			// compareTo, by array contents, or by equals: for example, a stored String "abc" and a
			// given "abc" match through the Comparable branch.
			if (p_token == null)
				t_isvalid = t_subjectToken == null;
			else if (!t_subjectToken.getClass().isAssignableFrom(p_token.getClass())) {
				t_isvalid = false;
			} else if ((t_subjectToken instanceof Comparable)) {
				Comparable c = (Comparable)t_subjectToken;
				t_isvalid = c.compareTo(p_token) == 0;
			} else if ((t_subjectToken instanceof char[])) {
				char[] expected = (char[])t_subjectToken;
				char[] given = (char[])p_token;
				t_isvalid = Arrays.equals(expected, given);
			} else if ((t_subjectToken instanceof byte[])) {
				byte[] expected = (byte[])t_subjectToken;
				byte[] given = (byte[])p_token;
				t_isvalid = Arrays.equals(expected, given);
			} else {
				t_isvalid = t_subjectToken.equals(p_token);
			}
			return t_isvalid;
		}

		/**
		 * One cache entry: the domain, principal and token recorded at login.
		 */
		private static class DomainInfo {
			public String domain;
			public Principal principal;
			public Object token;

			private DomainInfo() {
			}
		}
	}
}
