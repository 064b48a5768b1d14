package pku.as.security;

/**
 * Creates the security manager of an application's realm.
 */
public class SecurityManagerFactory {
    private SecurityManagerFactory() {
    }

    /**
     * Every call builds a new manager for the realm; none is cached.
     */
    public static SubjectSecurityManager createSecurityManager(String realm) {
        return new SubjectSecurityManagerImpl(realm);
    }
}
