package pku.as.communication.jrmp.proxy;

import java.rmi.RemoteException;

import javax.ejb.RemoveException;

import pku.as.communication.Acceptor;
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
      catch(CommException ce)
      {  t_cspiMsg.exception(ce);
      }
      finally
      {  // Reached however invoked ends, so the waiter is released
         // either way.
         waiter.release();
      }
   }

   /**
    * Hands a call of an EJBHome or EJBObject method to the container (the Upper) on a thread of its
    * own, as the generated fake methods do, and returns its result or throws the exception it raised.
    */
   static Object invoke(Upper p_upper, Acceptor p_acceptor, byte[] p_callee, String p_methodName,
                        Class p_paramType, Object p_arg)
                    throws RemoteException, 
                         RemoveException
   {  cspiMsg t_cspiMsg = new cspiMsg();
      t_cspiMsg.m_type = cspiMsg.CSPI_MSG_REQUEST_IN;
      t_cspiMsg.m_callee = p_callee;
      t_cspiMsg.m_methodName = p_methodName;
      if(p_paramType != null)
      {  t_cspiMsg.m_paramTypes = new Class[] {p_paramType};
         t_cspiMsg.m_args = new Object[] {p_arg};
      }
      t_cspiMsg.m_acceptor = p_acceptor;
      Semaphore t_waiter = new Semaphore(0);
      FakeExecutor t_executor = new FakeExecutor();
      t_executor.myUpper = p_upper;
      t_executor.t_cspiMsg = t_cspiMsg;
      t_executor.waiter = t_waiter;
      new Thread(t_executor).start();
      try
      {  t_waiter.acquire();
      }
      catch(InterruptedException e)
      {  throw new RemoteException(e.toString());
      }
      if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_OUT)
      {  Object t_ex = t_cspiMsg.m_returnValue;
         if(t_ex instanceof RemoveException)
            throw (RemoveException)t_ex;
         if(t_ex instanceof RemoteException)
            throw (RemoteException)t_ex;
         if(t_ex instanceof RuntimeException)
            throw (RuntimeException)t_ex;
         throw new RemoteException(String.valueOf(t_ex));
      }
      return t_cspiMsg.m_returnValue;
   }
}
