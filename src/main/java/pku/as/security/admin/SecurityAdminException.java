package pku.as.security.admin;

/**
 * A user could not be added, changed or deleted.
 */
public class SecurityAdminException extends Exception {
    /**
     * The message names the user and the reason.
     */
    public SecurityAdminException(String message) {
        super(message);
    }
}
