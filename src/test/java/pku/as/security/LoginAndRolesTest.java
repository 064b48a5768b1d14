/*
 * Builds a security setup in a fresh temporary ConfigHome. JAAS is pointed at conf/auth.conf and
 * the configuration is refreshed, two users are added through the admin singleton, and the login
 * server singleton is kept for both tests. The first test covers password checks, token
 * verification per realm, and logout. The second gives a SubjectSecurityManager for domain "shop"
 * a role map and checks tokens and roles on it directly and again through EJBSecurityManagerProxy.
 * Tokens are sent through serialization by copy(), so the server only ever sees an equal object,
 * never the same instance.
 */
package pku.as.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.junit.BeforeClass;
import org.junit.Test;

import pku.as.security.admin.SecurityAdminImpl;
import pku.as.security.login.LoginServerImpl;

/**
 * Login through the "other" entry of conf/auth.conf (UsersRolesLoginModule over the users the
 * security admin keeps in ConfigHome/users.db), then the checks SecurityInterceptor makes on
 * each EJB call: the token, and the roles of the realm mapping.
 */
public class LoginAndRolesTest {
    /**
     * Issues every token in both tests; the security manager in the second test checks tokens that
     * came from it.
     */
    private static LoginServerImpl ls;

    @BeforeClass
    public static void setUp() throws Exception {
        // createTempFile only reserves a unique name; deleting the file and calling mkdirs turns
        // that name into a directory.
        File home = File.createTempFile("pkuas-sec", "");
        home.delete();
        home.mkdirs();
        home.deleteOnExit();
        // Set before the admin singleton is obtained, so the users it keeps go under the temporary
        // directory.
        System.setProperty("ConfigHome", home.getPath());
        System.setProperty("java.security.auth.login.config", new File("conf/auth.conf").getAbsolutePath());
        // Makes the JVM's login Configuration re-read the file named by the property, even if a
        // configuration was loaded earlier.
        Configuration.getConfiguration().refresh();
        SecurityAdminImpl admin = SecurityAdminImpl.getInstance();
        admin.addUser("t_alice", "secret");
        // One password is stored as a String and one as a char[]; the first test logs in the
        // char[] user with a char[].
        admin.addUser("t_bob", "pw".toCharArray());
        ls = LoginServerImpl.getInstance();
    }

    /**
     * A serialize and deserialize round trip gives a distinct object with the same state; the
     * token must be Serializable.
     */
    private static Object copy(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(o);
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void loginGivesATokenOnlyForTheRightPassword() throws Exception {
        try {
            // FailedLoginException, a LoginException subclass, covers a wrong password and an
            // unknown user alike.
            ls.login("realm", new SimplePrincipal("t_alice"), "wrong");
            fail("wrong password accepted");
        } catch (FailedLoginException expected) {
        }
        try {
            ls.login("realm", new SimplePrincipal("t_nobody"), "secret");
            fail("unknown user accepted");
        } catch (FailedLoginException expected) {
        }
        // a char[] password matches the one stored as char[]; the client sends back a copy
        Object token = copy(ls.login("realm", new SimplePrincipal("t_bob"), "pw".toCharArray()));
        assertTrue(ls.verifyToken("realm", new SimplePrincipal("t_bob"), token));
        try {
            // Rejection is signalled by a thrown LoginException, not by a false return.
            ls.verifyToken("other-realm", new SimplePrincipal("t_bob"), token);
            fail("token of another realm accepted");
        } catch (LoginException expected) {
        }
        ls.logout("realm", new SimplePrincipal("t_bob"), token);
        try {
            // The very token accepted above is refused once logout has been called with it.
            ls.verifyToken("realm", new SimplePrincipal("t_bob"), token);
            fail("token accepted after logout");
        } catch (LoginException expected) {
        }
    }

    @Test
    public void securityManagerChecksTokenAndRoles() throws Exception {
        SubjectSecurityManager sm = SecurityManagerFactory.createSecurityManager("shop");
        // Maps each user name to the set of role names that user holds in this domain.
        HashMap mapping = new HashMap();
        mapping.put("t_alice", new HashSet(Arrays.asList(new String[] { "admin", "clerk" })));
        mapping.put("t_bob", new HashSet(Arrays.asList(new String[] { "customer" })));
        sm.setRolesMapping(mapping);
        // Started after the mapping is set; the remote checks at the end rely on the manager of
        // "shop" having been started.
        sm.start();

        SimplePrincipal alice = new SimplePrincipal("t_alice");
        SimplePrincipal bob = new SimplePrincipal("t_bob");
        Object aliceToken = copy(ls.login("shop", alice, "secret"));
        // Not copied, so the manager is shown accepting the original token object as well as a
        // copy.
        Object bobToken = ls.login("shop", bob, "pw");
        sm.authenticateByToken(alice, aliceToken);
        // The guest principal passes with a null token and no exception.
        sm.authenticateByToken(SimplePrincipal.GUEST, null);
        try {
            // A valid token is bound to the principal it was issued for and does not work for
            // another one.
            sm.authenticateByToken(alice, bobToken);
            fail("bob's token let the caller act as alice");
        } catch (LoginException expected) {
        }
        try {
            sm.authenticateByToken(bob, "forged");
            fail("forged token accepted");
        } catch (LoginException expected) {
        }

        assertTrue(sm.isRoleValidate(alice, Arrays.asList(new String[] { "admin" })));
        assertFalse(sm.isRoleValidate(bob, Arrays.asList(new String[] { "admin", "clerk" })));
        // The role "unchecked" passes for a mapped user who does not hold it.
        assertTrue(sm.isRoleValidate(bob, Arrays.asList(new String[] { "unchecked" })));
        // A user absent from the mapping fails even for a role that another user holds.
        assertFalse(sm.isRoleValidate(new SimplePrincipal("t_carol"), Arrays.asList(new String[] { "customer" })));
        // Run-as picks a principal that holds the role: clerk belongs only to t_alice, and nobody
        // holds auditor, so that gives null.
        assertEquals(alice, sm.getRunasPrincipal("clerk"));
        assertEquals(null, sm.getRunasPrincipal("auditor"));

        // the remote security manager answers with the started manager of the domain
        EJBSecurityManagerRemote remote = EJBSecurityManagerProxy.getInstance();
        assertTrue(remote.authenticateByToken("shop", alice, aliceToken));
        // The remote interface reports a mismatched token as false instead of throwing.
        assertFalse(remote.authenticateByToken("shop", alice, bobToken));
        assertEquals(Arrays.asList(new String[] { "customer" }), remote.getRolesOfUser("shop", bob));
    }
}
