/*
 * Checked exception raised when a callee key cannot be encoded or decoded.
 */
package pku.as.communication.proxy;

public class CalleeParserException extends Exception
{
  public CalleeParserException(String error)
  {
    super(error);
  }
}
