/*
 * Checked exception thrown when a stub cannot marshal a method's parameters.
 */
package pku.as.communication.proxy;

public class StubException extends Exception
{
  public StubException(String error)
  {
    super(error);
  }
}
