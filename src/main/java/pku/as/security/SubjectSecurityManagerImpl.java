package pku.as.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.security.auth.login.LoginException;

import pku.as.security.login.LoginServerImpl;

/**
 * Role based security manager of one realm. The roles come from the realm mapping of the
 * application's pkuas-ejb.xml; the tokens from the login server.
 */
public class SubjectSecurityManagerImpl implements SubjectSecurityManager {
    /** the method permission marker that lets every authenticated caller in */
    public static final String UNCHECKED = "unchecked";

    private String m_domain;

    // user name -> Set of role names, sorted by user so that run-as picks the same user each time
    private Map m_roles = new TreeMap();

    public SubjectSecurityManagerImpl(String domain) {
        m_domain = domain;
    }

    public synchronized void setRolesMapping(HashMap mapping) {
        // The map is copied into name order, but the role sets inside stay shared with the caller.
        // Null clears all roles, and a null user name makes the TreeMap copy throw.
        m_roles = (mapping == null) ? new TreeMap() : new TreeMap(mapping);
    }

    public void start() {
        EJBSecurityManagerProxy.register(this);
    }

    public String getSecurityDomain() {
        return m_domain;
    }

    public synchronized Principal getRunasPrincipal(String role) {
        // Users are tried in name order, so the first holder wins. For example, if "u1" and "u2"
        // both hold the role, "u1" is returned.
        Iterator it = m_roles.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Set roles = (Set) entry.getValue();
            if (roles != null && roles.contains(role))
                return new SimplePrincipal((String) entry.getKey());
        }
        return null;
    }

    public void authenticateByToken(Principal principal, Object token) throws LoginException {
        // The login server decides whether the token belongs to this principal in this domain.
        if (!LoginServerImpl.getInstance().verifyToken(m_domain, principal, token))
            throw new LoginException("Authentication=(" + principal + ") : Failure");
    }

    public synchronized boolean isRoleValidate(Principal principal, Collection roles) {
        if (roles == null)
            return false;
        // Checked before the principal, so a null principal still passes when the roles contain
        // the marker.
        if (roles.contains(UNCHECKED))
            return true;
        if (principal == null)
            return false;
        // Looked up by name, so any Principal class with the same name gets the same roles.
        Set userRoles = (Set) m_roles.get(principal.getName());
        if (userRoles == null)
            return false;
        Iterator it = roles.iterator();
        while (it.hasNext()) {
            if (userRoles.contains(it.next()))
                return true;
        }
        return false;
    }

    public synchronized Collection getRolesOfUser(Principal principal) {
        Set userRoles = (principal == null) ? null : (Set) m_roles.get(principal.getName());
        // A new list is returned on each call; it is empty for a null or unmapped principal.
        return (userRoles == null) ? new ArrayList() : new ArrayList(userRoles);
    }

    public Principal getActivePrincipal() {
        // A stacked RunAs role is returned in place of the thread principal.
        return SecurityContext.getPrincipal();
    }
}
