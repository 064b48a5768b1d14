/*
 * Pairs a principal with a credential of any type and decides whether two users carry the same
 * identity and secret. Equality needs equal principals, and a guest matches on the principal
 * alone. Otherwise credentials are compared by null state, class, and then by compareTo, array
 * contents or equals. hashCode uses only the principal, which agrees with equals because equal
 * users have equal principals.
 */
package pku.as.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.Arrays;

public class User implements Serializable {
    private Principal principal;

    private Object credential;

    public User() {
    }

    public User(Principal p_p, Object p_c) {
        this.principal = p_p;
        this.credential = p_c;
    }

    /**
     * The id is wrapped in a new SimplePrincipal rather than stored as a string.
     */
    public User(String userId, Object pCredential) {
        this.setUserid(userId);
        this.setCredential(pCredential);
    }

    public Principal getPrincipal() {
        return this.principal;
    }

    public void setPrincipal(Principal p_p) {
        this.principal = p_p;
    }


    public String getUserid() {
        return (this.principal == null) ? null : this.principal.getName();
    }

    public void setUserid(String userId) {
        this.principal = new SimplePrincipal(userId);
    }

    public Object getCredential() {
        return credential;
    }

    public void setCredential(Object p_c) {
        this.credential = p_c;
    }

    public boolean equals(Object another) {
        if (!(another instanceof User)) {
            return false;
        }
        User tUser = (User) another;
        // This instance's principal must be non-null here, since its equals is called directly.
        if (!this.principal.equals(tUser.getPrincipal())) // if the two instance
                                                             // do not share the
                                                             // same user name
            return false;
        // Two guests are equal whatever credentials they hold.
        if (this.principal.equals(SimplePrincipal.GUEST))
            return true;
        Object p_credential = tUser.getCredential();

        // if no credential is available (null)
        if (p_credential == null) {
            if (this.credential == null) {
                return true;
            } else {
                return false;
            }
        }
        if (this.credential == null) {
            return false;
        }

        // if credential mismatch
        if (!this.credential.getClass().isAssignableFrom(p_credential.getClass())) {
            return false;
        }

        // comparable things
        if (this.credential instanceof Comparable) {
            Comparable c = (Comparable) this.credential;
            return c.compareTo(p_credential) == 0;
        }

        // Arrays are compared by content, because array equals is identity. The class check above
        // ensures the other credential is a char array too.
        if (this.credential instanceof char[]) {
            char[] a1 = (char[]) this.credential;
            char[] a2 = (char[]) p_credential;
            return Arrays.equals(a1, a2);
        }

        if (this.credential instanceof byte[]) {
            byte[] a1 = (byte[]) this.credential;
            byte[] a2 = (byte[]) p_credential;
            return Arrays.equals(a1, a2);
        }

        return this.credential.equals(p_credential);
    }

    public int hashCode() {
        return (this.principal == null) ? 0 : this.principal.hashCode();
    }

    public String toString() {
        // Prints the name with the credential masked.
        return this.principal.getName() + "#"
                + (this.credential == null ? "null" : "******");
    }

}
