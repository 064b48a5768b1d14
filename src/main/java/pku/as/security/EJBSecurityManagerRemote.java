package pku.as.security;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Collection;

/**
 * Remote view of the EJB security managers of all security domains, served by the security
 * service on SMPort and bound at java:comp/env/cos/Jaas.
 */
public interface EJBSecurityManagerRemote extends Remote {
    /**
     * true when the token was issued by the login server to this principal in this domain
     */
    public boolean authenticateByToken(String domain, Principal principal, Object token)
            throws RemoteException;

    /**
     * true when the principal holds one of the roles in this domain
     */
    public boolean isRoleValidate(String domain, Principal principal, Collection roles)
            throws RemoteException;

    /**
     * the roles the principal holds in this domain; empty when none
     */
    public Collection getRolesOfUser(String domain, Principal principal)
            throws RemoteException;
}
