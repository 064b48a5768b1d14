package pku.as.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal identified by its name only; two principals with the same name are equal.
 */
public class SimplePrincipal implements Principal, Serializable {

    /** the principal of a thread that has not logged in */
    public static final SimplePrincipal GUEST = new SimplePrincipal("guest");

    private String name;

    /**
     * The name may be null. equals() and hashCode() allow for it, and toString() then returns
     * null.
     */
    public SimplePrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Any Principal with the same name is equal to this one, whatever its class.
     */
    public boolean equals(Object another) {
        if (!(another instanceof Principal))
            return false;
        String anotherName = ((Principal) another).getName();
        return (name == null) ? anotherName == null : name.equals(anotherName);
    }

    public int hashCode() {
        // Hashes the name only, matching equals().
        return (name == null) ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
