/*
 * Checked exception for deployment failures that keeps its own cause field, returns it from
 * getCause and appends it in toString.
 */
package pku.as.metadata;

public class DeploymentException extends Exception{

    private static final long serialVersionUID = -8211989610601743434L;

    protected Throwable cause;

    public DeploymentException(String info){
        super(info);
    }

    /**
     * Only the cause's message is copied; the cause field stays null, so getCause returns null and
     * toString omits it. An argument typed Exception selects the next constructor instead, with
     * the same result, and only the two-argument constructor stores a cause.
     */
    public DeploymentException(Throwable cause) {
        super(cause.getMessage());
    }

    public DeploymentException(Exception ex) {
        super(ex.getMessage());
    }

    public DeploymentException(String info, Throwable cause) {
        super(info);
        this.cause = cause;
    }

    public Throwable getCause(){
        return cause;
    }

    public String toString(){
        // With a cause set the result reads as the usual class name and message followed by ",
        // Cause: " and the cause's own toString.
        return (cause == null? super.toString() : super.toString()  + ", Cause: " + cause);

    }
}
