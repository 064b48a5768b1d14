/*
 * Checked failure of the communication layer; the wrapping constructors keep only the cause's
 * toString text, not the cause object.
 */
package pku.as.communication;

public class CommException extends Exception
{
    public CommException(String msg)
    {
        super(msg);
    }

    public CommException(Exception e)
    {
        super(e.toString());
    }
    
    public CommException(String msg, Exception e)
    {
        super(msg + ":" + e.toString());
    }
}
