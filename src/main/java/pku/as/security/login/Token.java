package pku.as.security.login;

import java.io.Serializable;
import java.security.Principal;

/**
 * The credential a successful login gives back. A client sends back a deserialized copy, so two
 * tokens are equal when they hold the same principal and the same id.
 */
public class Token implements Serializable, Comparable {
	private static final long serialVersionUID = -2308531361468512460L;

	private Principal principal;

	private String id;

	public Token(Principal principal, String id) {
		this.principal = principal;
		this.id = id;
	}

	public Principal getPrincipal() {
		return principal;
	}

	public String getId() {
		return id;
	}

	/**
	 * Orders by principal name, then by id. String.valueOf makes a null name or id compare as the
	 * text "null". A non-Token argument throws ClassCastException.
	 */
	public int compareTo(Object o) {
		Token another = (Token) o;
		int c = String.valueOf(getName()).compareTo(String.valueOf(another.getName()));
		return (c != 0) ? c : String.valueOf(id).compareTo(String.valueOf(another.id));
	}

	public boolean equals(Object o) {
		return (o instanceof Token) && compareTo(o) == 0;
	}

	/**
	 * Hashes the id only. Tokens that are equal always share an id, so this stays consistent with
	 * equals.
	 */
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}

	private String getName() {
		return (principal == null) ? null : principal.getName();
	}

	public String toString() {
		return "Token(" + getName() + ")";
	}
}
