package pku.as.security.admin;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.security.auth.login.LoginException;

/**
 * Administration of the users the security service authenticates (conf/users.db).
 */
public interface SecurityAdmin extends Remote {
    /**
     * Logs the administrator in; throws when the password is wrong.
     */
    public void login(String userid, Object credential) throws RemoteException, LoginException;

    /**
     * Checks the user's password without logging in; throws when it is wrong.
     */
    public void logon(String userid, Object credential) throws RemoteException, LoginException;

    /**
     * Forgets the administrator that login() recorded.
     */
    public void logout() throws RemoteException;

    /**
     * Throws when the user id or credential is missing, the user exists, or the store refuses.
     */
    public void addUser(String userid, Object credential) throws RemoteException, SecurityAdminException;

    /**
     * Changes the password when the old one is right.
     */
    public void updateUser(String userid, Object oldCredential, Object newCredential)
            throws RemoteException, SecurityAdminException;

    /**
     * Throws when no such user exists or the store fails.
     */
    public void deleteUser(String userid) throws RemoteException, SecurityAdminException;

    /**
     * @return the user ids (String)
     */
    public Collection getUsers() throws RemoteException;
}
