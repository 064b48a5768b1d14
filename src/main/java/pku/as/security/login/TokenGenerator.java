package pku.as.security.login;

import java.security.Principal;
import java.security.SecureRandom;

import pku.as.security.SimplePrincipal;

/**
 * Makes the tokens the login server hands out: each holds the principal and an unguessable id.
 */
public class TokenGenerator {
	private static final SecureRandom random = new SecureRandom();

	private static final Token guestToken = new Token(SimplePrincipal.GUEST, "guest");

	private TokenGenerator() {
	}

	public static Object generateToken(Principal principal) {
		// 16 random bytes give a 32-character lowercase hex id.
		byte[] bytes = new byte[16];
		synchronized (random) {
			random.nextBytes(bytes);
		}
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Setting 0x100 forces three hex digits, so substring(1) keeps a leading zero: 0x0a
			// gives "10a", then "0a".
			id.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
		}
		return new Token(principal, id.toString());
	}

	/**
	 * the token of a thread that has not logged in
	 */
	public static Object getGuestToken() {
		return guestToken;
	}
}
