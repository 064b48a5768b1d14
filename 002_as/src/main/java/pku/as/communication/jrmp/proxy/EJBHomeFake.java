package pku.as.communication.jrmp.proxy;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import pku.as.communication.Acceptor;
import pku.as.communication.CommException;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.logger.Log;
import pku.as.utility.concurrent.Semaphore;

/**
 * Proxy object that hands a prepared cspiMsg to an Upper on its own thread. The EJB home methods
 * below go to the container as the generated &lt;Home&gt;Fake methods do.
 */
public class EJBHomeFake extends UnicastRemoteObject implements Runnable 
{  protected Log m_logger;
   protected byte[] myHome;
   protected Upper myUpper;
   protected cspiMsg t_cspiMsg;
   protected Semaphore waiter;
   protected Acceptor myAcceptor;
   public EJBHomeFake() throws RemoteException
   {  super();
   }
   public byte[] getHome()
   {  return(myHome);
   }
   public void setHome(byte[] home)
   {  myHome = new byte[home.length];
       System.arraycopy(home, 0, myHome, 0, home.length);
   }
   public void setUpper(Upper upper)
   {  myUpper = upper;
   }
   public void setAcceptor(Acceptor acceptor)
   {  myAcceptor = acceptor;
   }

   public EJBMetaData getEJBMetaData()
                    throws RemoteException
   {  try
      {  return (EJBMetaData)invoke("getEJBMetaData", null, null);
      }
      catch(RemoveException e)
      {  throw new RemoteException(e.toString());
      }
   }

   public HomeHandle getHomeHandle()
                    throws RemoteException
   {  try
      {  return (HomeHandle)invoke("getHomeHandle", null, null);
      }
      catch(RemoveException e)
      {  throw new RemoteException(e.toString());
      }
   }

   public void remove(Handle handle)
                    throws RemoteException, 
                         RemoveException
   {  invoke("remove", Handle.class, handle);
   }

   public void remove(java.lang.Object primaryKey)
                    throws RemoteException, 
                         RemoveException
   {  invoke("remove", Object.class, primaryKey);
   }

   /**
    * Hands an EJBHome call to the container as the generated home methods do, and returns its
    * result or throws the exception it raised.
    */
   private Object invoke(String p_methodName, Class p_paramType, Object p_arg)
                    throws RemoteException, 
                         RemoveException
   {  cspiMsg t_cspiMsg = new cspiMsg();
      t_cspiMsg.m_type = cspiMsg.CSPI_MSG_REQUEST_IN;
      t_cspiMsg.m_callee = myHome;
      t_cspiMsg.m_methodName = p_methodName;
      if(p_paramType != null)
      {  t_cspiMsg.m_paramTypes = new Class[] {p_paramType};
         t_cspiMsg.m_args = new Object[] {p_arg};
      }
      t_cspiMsg.m_acceptor = myAcceptor;
      Semaphore t_waiter = new Semaphore(0);
      FakeExecutor t_executor = new FakeExecutor();
      t_executor.myUpper = myUpper;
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
   /**
    * myUpper, t_cspiMsg and waiter must be set before run. A CommException is swallowed, so waiter
    * is still released and the waiting thread is not blocked.
    */
   public void run()
   {  try
      {  myUpper.invoked(t_cspiMsg);
      }
      catch(CommException ce) {}
      waiter.release();
   }

}
