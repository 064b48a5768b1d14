package pku.as.security;

import java.security.Principal;
import java.util.Collection;
import java.util.HashMap;

import javax.security.auth.login.LoginException;

/**
 * The security manager of one security domain (realm): authenticates callers by the token the
 * login server gave them and checks their roles against the realm's user-to-roles mapping.
 */
public interface SubjectSecurityManager {
    /**
     * @param mapping user name -> Set of role names
     */
    public void setRolesMapping(HashMap mapping);

    /**
     * makes this manager the one the security service answers with for its domain
     */
    public void start();

    /**
     * The realm given at creation; tokens are verified against it.
     */
    public String getSecurityDomain();

    /**
     * @return a principal mapped to the role, or null when no user holds it
     */
    public Principal getRunasPrincipal(String role);

    /**
     * @throws LoginException when the token is not a valid login of this principal in this domain
     */
    public void authenticateByToken(Principal principal, Object token) throws LoginException;

    /**
     * @return true when the principal holds one of the roles, or the roles hold the "unchecked"
     *         marker
     */
    public boolean isRoleValidate(Principal principal, Collection roles);

    public Collection getRolesOfUser(Principal principal);

    /**
     * @return the principal of the current thread's security context
     */
    public Principal getActivePrincipal();
}
