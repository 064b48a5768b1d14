/*
 * User administration over one SecurityStore, reached through a lazily created singleton. logon
 * checks a password against the store, and login does the same but also records the current
 * administrator. updateUser first verifies the old password through logon, then stores the new
 * one. Credentials given as char[] are turned into Strings before any compare or store. Every
 * public method is synchronized on the single instance, so each check-then-change sequence, such
 * as the duplicate test in addUser, runs without another admin call in between.
 */
package pku.as.security.admin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import pku.as.logger.Log;
import pku.as.security.User;

/**
 * The security admin over the user store (SecurityStore). Credentials are kept as Strings, so a
 * password given as char[] matches the same password given as String.
 */
public class SecurityAdminImpl implements SecurityAdmin {
    private static SecurityAdminImpl m_instance = null;

    private SecurityStore m_store;

    private String m_currentUser = null;

    private Log m_logger = new Log("Security-Admin");

    private SecurityAdminImpl() throws Exception {
        // A failure to open the store propagates out of getInstance, and m_instance stays null, so
        // the next call tries again.
        m_store = new SecurityStore();
    }

    public static synchronized SecurityAdminImpl getInstance() throws Exception {
        if (m_instance == null)
            m_instance = new SecurityAdminImpl();
        return m_instance;
    }

    /**
     * A char[] of "abc" becomes the String "abc", and a String passes through unchanged, so both
     * forms compare equal to a stored password.
     */
    private static Object toCredential(Object credential) {
        if (credential instanceof char[])
            return new String((char[]) credential);
        return credential;
    }

    public synchronized void login(String userid, Object credential) throws LoginException {
        // m_currentUser changes only after logon succeeds; a wrong password leaves the previous
        // value in place.
        logon(userid, credential);
        m_currentUser = userid;
        m_logger.info("Admin login=(" + userid + ") : Success");
    }

    public synchronized void logon(String userid, Object credential) throws LoginException {
        User stored = (userid == null) ? null : m_store.getUser(userid);
        // A null id, an unknown id and a wrong credential all fail in the same way. The check
        // compares the stored User with one built from the given id and credential.
        if (stored == null || !stored.equals(new User(userid, toCredential(credential))))
            throw new FailedLoginException("Logon=(" + userid + ") : Failure");
    }

    public synchronized void logout() {
        if (m_currentUser != null)
            m_logger.info("Admin logout=(" + m_currentUser + ")");
        m_currentUser = null;
    }

    public synchronized void addUser(String userid, Object credential) throws SecurityAdminException {
        if (userid == null || userid.length() == 0)
            throw new SecurityAdminException("User id empty");
        if (credential == null)
            throw new SecurityAdminException("Password of " + userid + " empty");
        // Duplicates are rejected here, before the store is called.
        if (m_store.getUser(userid) != null)
            throw new SecurityAdminException("User " + userid + " already exists");
        try {
            // When the store returns false, it is reported as unavailable.
            if (!m_store.addUser(new User(userid, toCredential(credential))))
                throw new SecurityAdminException("User store not available");
        } catch (SecurityAdminException e) {
            // This rethrows the exception just thrown above, so the generic catch below does not
            // wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new SecurityAdminException("Adding " + userid + " failed: " + e.toString());
        }
        m_logger.info("User " + userid + " added");
    }

    public synchronized void updateUser(String userid, Object oldCredential, Object newCredential)
            throws SecurityAdminException {
        try {
            // An unknown user also fails here, and it is reported as a wrong old password.
            logon(userid, oldCredential);
        } catch (LoginException e) {
            throw new SecurityAdminException("Old password of " + userid + " is wrong");
        }
        if (newCredential == null)
            throw new SecurityAdminException("Password of " + userid + " empty");
        try {
            m_store.updateUser(new User(userid, toCredential(newCredential)));
        } catch (Exception e) {
            throw new SecurityAdminException("Updating " + userid + " failed: " + e.toString());
        }
        m_logger.info("Password of " + userid + " changed");
    }

    public synchronized void deleteUser(String userid) throws SecurityAdminException {
        boolean deleted;
        try {
            // A null id short-circuits to false, so the call ends as "No user null" without
            // touching the store.
            deleted = (userid != null) && m_store.deleteUser(userid);
        } catch (Exception e) {
            throw new SecurityAdminException("Deleting " + userid + " failed: " + e.toString());
        }
        if (!deleted)
            throw new SecurityAdminException("No user " + userid);
        m_logger.info("User " + userid + " deleted");
    }

    public synchronized Collection getUsers() {
        ArrayList users = new ArrayList();
        Enumeration e = m_store.getUsers();
        // A null enumeration yields an empty list.
        while (e != null && e.hasMoreElements()) {
            User user = (User) e.nextElement();
            if (user != null)
                users.add(user.getUserid());
        }
        // The ids are returned in sorted order, whatever order the store enumerates them in.
        Collections.sort(users);
        return users;
    }
}
