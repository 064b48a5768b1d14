package pku.as.security;

import java.security.Principal;

import pku.as.security.login.TokenGenerator;
import pku.as.utility.ThreadLocalStack;

/**
 * This class manages the security context of a security-aware thread. Users
 * can access the security context of the current thread through the methods
 * provided by this class.
 */

/*
 * SecurityContext has two kinds of context: security (principal/credential)
 * context and context for RunAs-caller. The second context stores a stack of
 * RunAs identities that all reside in one thread.
 */
public final class SecurityContext {

    /**
     * InheritableThreadLocal makes a child thread start with its parent's principal at creation
     * time; a thread with no value set reads GUEST.
     */
    private static ThreadLocal threadPrincipal = new InheritableThreadLocal() {
            protected synchronized Object initialValue() {
                return SimplePrincipal.GUEST;
            }
        };

    /**
     * Inherited like the principal, so a spawned thread carries the creating thread's credential;
     * an unset thread reads the guest token.
     */
    private static ThreadLocal threadCredential = new InheritableThreadLocal() {
            protected synchronized Object initialValue() {
                return TokenGenerator.getGuestToken();
            }
        };

    /**
     * RunAs roles are kept apart from the saved contexts so that push()/pop() of principal and
     * credential never disturb the RunAs stack.
     */
    private static ThreadLocalStack runasStacks = new ThreadLocalStack();

    private static ThreadLocalStack contextStacks = new ThreadLocalStack();

    /*
     * security context data manipulations
     */

    /**
     * Get the principal of the security context of current thread. If a RunAs
     * role is stacked, that role is returned instead. This method is similar
     * to EJBContext.getCallerPrincipal, but SecurityContext is not bound with
     * a EJB container.
     */
    public static Principal getPrincipal() {
        // A stacked RunAs role overrides the thread principal, but getCredential() still returns
        // the thread credential, not one for the role.
        Principal runasRole = peekRunAsRole();
        if (runasRole != null) {
            return runasRole;
        } else {
            return (Principal) threadPrincipal.get();
        }
    }

    /**
     * Get the credential of the security context of current thread. ONLY
     * internal code should call this method; otherwise, a security hole is
     * inevitable.
     */
    public static Object getCredential() {
        return threadCredential.get();
    }

    /**
     * Set the principal of the security context. ONLY internal code should
     * call this method; otherwise, a security hole is inevitable.
     * @param principal: the new principal context to change to.
     */
    public static void setPrincipal(Principal principal) {
        threadPrincipal.set(principal);
    }

    /**
     * Set the credential of the security context. ONLY internal code should
     * call this method; otherwise, a security hole is inevitable.
     * @param credential: the credential context is about to change to.
     */
    public static void setCredential(Object credential) {
        threadCredential.set(credential);
    }

    /*
     * the following methods are used to maintain the RunAs identities of
     * current thread.
     */

    /**
     * Push the runAsRole onto the RunAs stack.
     * @param runAsRole: the runAs role to be pushed into the stack
     */
    public static void pushRunAsRole(Principal runAsRole) {
        runasStacks.push(runAsRole);
    }

    /**
     * Pop the current stacked runAsRole out.
     * @return The old stacked runAsRole.
     */
    public static Principal popRunAsRole() {
        return (Principal) runasStacks.pop();
    }

    /**
     * Peek the current stacked runAsRole.
     * @return The current stacked runAsRole.
     */
    public static Principal peekRunAsRole() {
        return (Principal) runasStacks.peek();
    }

    // saves the current principal and credential onto the context stack
    public static void push() {
        // Two entries go on per call, principal first then credential; pop() must take them off in
        // the reverse order.
        contextStacks.push(threadPrincipal.get());
        contextStacks.push(threadCredential.get());
    }

    // restores the principal and credential saved by push()
    public static void pop() {
        // Credential comes off first because it was pushed last; swapping these lines would cross
        // principal and credential.
        threadCredential.set(contextStacks.pop());
        threadPrincipal.set(contextStacks.pop());
    }

}
