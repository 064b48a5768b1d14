/*
 * Gives an EJB home running on RMI a byte-array callee id, an Upper and an Acceptor, and sends
 * each home method through FakeExecutor.invoke with myHome as the callee. setHome, setUpper and
 * setAcceptor must be called before any home method. run is a separate path: it passes t_cspiMsg
 * to myUpper.invoked and then releases waiter, so both fields must be assigned before the object
 * is run on a thread.
 */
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

   /**
    * This method cannot declare RemoveException, so a RemoveException from invoke is rethrown as a
    * RemoteException that carries its text; the null type and argument send the call with no
    * parameters.
    */
   public EJBMetaData getEJBMetaData()
                    throws RemoteException
   {  try
      {  return (EJBMetaData)FakeExecutor.invoke(myUpper, myAcceptor, myHome, "getEJBMetaData", null, null);
      }
      catch(RemoveException e)
      {  throw new RemoteException(e.toString());
      }
   }

   public HomeHandle getHomeHandle()
                    throws RemoteException
   {  try
      {  return (HomeHandle)FakeExecutor.invoke(myUpper, myAcceptor, myHome, "getHomeHandle", null, null);
      }
      catch(RemoveException e)
      {  throw new RemoteException(e.toString());
      }
   }

   public void remove(Handle handle)
                    throws RemoteException, 
                         RemoveException
   {  FakeExecutor.invoke(myUpper, myAcceptor, myHome, "remove", Handle.class, handle);
   }

   public void remove(java.lang.Object primaryKey)
                    throws RemoteException, 
                         RemoveException
   {  FakeExecutor.invoke(myUpper, myAcceptor, myHome, "remove", Object.class, primaryKey);
   }

   public void run()
   {  try
      {  myUpper.invoked(t_cspiMsg);
      }
      catch(CommException ce) {}
      // The release happens after invoked returns or after a CommException is swallowed, so a
      // thread acquiring waiter then proceeds.
      waiter.release();
   }

}
