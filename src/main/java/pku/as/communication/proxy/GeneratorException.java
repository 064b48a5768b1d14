/*
 * Checked error for proxy generation; the constructors build message text only, keeping a wrapped
 * exception as its toString.
 */
package pku.as.communication.proxy;

public class GeneratorException extends Exception
{
  public GeneratorException(String error)
  {
    super(error);
  }

  public GeneratorException(Exception e)
  {
    super(e.toString());
  }
  public GeneratorException(String error,Exception e)
  {
    super(error+": " +e.toString());
  }

}
