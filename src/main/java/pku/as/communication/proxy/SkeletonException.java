/*
 * Checked exception declared by skeleton unmarshalMethod and marshalReturnValue methods.
 */
package pku.as.communication.proxy;

public class SkeletonException extends Exception
{
  public SkeletonException(String error)
  {
    super(error);
  }
}
