package pku.as.communication.jrmp.proxy;

import pku.as.communication.CommException;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.utility.concurrent.Semaphore;

/**
 * Fields are public and must all be set before run, or run throws NullPointerException.
 */
public class FakeExecutor implements Runnable 
{  public Upper myUpper;
   public cspiMsg t_cspiMsg;
   public Semaphore waiter;
   public FakeExecutor()
   {
   }
   public void run()
   {  try
      {  myUpper.invoked(t_cspiMsg);
      }
      catch(CommException ce) {}
      // Reached after a normal return or a swallowed CommException, so the waiter is released
      // either way.
      waiter.release();
   }

}
