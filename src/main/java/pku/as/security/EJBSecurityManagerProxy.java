package pku.as.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.LoginException;

import pku.as.logger.Log;

/**
 * Answers the remote security manager calls for every security domain: a registry of the
 * started SubjectSecurityManagers, one per domain (the last started application of a realm).
 */
public class EJBSecurityManagerProxy implements EJBSecurityManagerRemote {
    private static EJBSecurityManagerProxy m_instance = null;

    /**
     * Guarded by its own lock, separate from the class lock of getInstance.
     */
    private static Map m_managers = new HashMap();

    private Log m_logger = new Log("Security-EJBSecurityManager");

    private EJBSecurityManagerProxy() {
    }

    /**
     * Created on first use; synchronized so only one instance is ever made.
     */
    public static synchronized EJBSecurityManagerRemote getInstance() {
        if (m_instance == null)
            m_instance = new EJBSecurityManagerProxy();
        return m_instance;
    }

    static void register(SubjectSecurityManager sm) {
        synchronized (m_managers) {
            // A later manager for the same domain replaces the earlier one, so the last started
            // application of a realm wins.
            m_managers.put(sm.getSecurityDomain(), sm);
        }
    }

    /**
     * the manager of the domain; a domain no application uses gets one without roles
     */
    private SubjectSecurityManager getManager(String domain) {
        synchronized (m_managers) {
            SubjectSecurityManager sm = (SubjectSecurityManager) m_managers.get(domain);
            // The fallback is not registered, so every call for an unknown domain builds a new
            // one.
            return (sm != null) ? sm : new SubjectSecurityManagerImpl(domain);
        }
    }

    public boolean authenticateByToken(String domain, Principal principal, Object token) {
        try {
            getManager(domain).authenticateByToken(principal, token);
            return true;
        } catch (LoginException e) {
            m_logger.info(e.getMessage());
            return false;
        }
    }

    public boolean isRoleValidate(String domain, Principal principal, Collection roles) {
        return getManager(domain).isRoleValidate(principal, roles);
    }

    public Collection getRolesOfUser(String domain, Principal principal) {
        Collection roles = getManager(domain).getRolesOfUser(principal);
        // Any other Collection is copied, so callers always receive an ArrayList.
        return (roles instanceof ArrayList) ? roles : new ArrayList(roles);
    }
}
