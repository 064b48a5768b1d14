/*
 * Serves one EJB object over JRMP. It keeps the object key bytes, the Upper that runs calls and
 * the Acceptor, and remove passes all three to FakeExecutor. run is the body of a worker thread:
 * it hands the prepared t_cspiMsg to the Upper and then releases waiter, so a thread blocked on
 * that semaphore resumes after the call. Both fields must be set before the thread starts.
 */
package pku.as.communication.jrmp.proxy;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

import pku.as.communication.Acceptor;
import pku.as.communication.CommException;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.logger.Log;
import pku.as.utility.concurrent.Semaphore;

/**
 * Remote object (JRMP) of one EJB object: the generated &lt;Remote&gt;Fake hands each
 * call as a cspiMsg to the Upper on its own thread, and so does remove. The other EJB object
 * methods below are placeholders: they return null.
 */
public class EJBFake extends UnicastRemoteObject implements Runnable 
{  protected Log m_logger;
   /**
    * Object key of the EJB object this fake stands for; setObject stores a private copy of the
    * key.
    */
   protected byte[] myObject;
   protected Upper myUpper;
   protected cspiMsg t_cspiMsg;
   protected Semaphore waiter;
   protected Acceptor myAcceptor;
   public EJBFake() throws RemoteException
   {  super();
   }
   public byte[] getObject()
   {  return(myObject);
   }
   public void setObject(byte[] object)
   {  myObject = new byte[object.length];
       // The copy keeps later changes to the caller's array out of the stored key; getObject hands
       // back this internal array itself.
       System.arraycopy(object, 0, myObject, 0, object.length);
   }
   public void setUpper(Upper upper)
   {  myUpper = upper;
   }
   public void setAcceptor(Acceptor acceptor)
   {  myAcceptor = acceptor;
   }

   public EJBHome getEJBHome()
                    throws RemoteException
   {  return null;
   }

   public Object getPrimaryKey()
                    throws RemoteException
   {  return null;
   }

   public void remove()
                    throws RemoteException, 
                         RemoveException
   {  FakeExecutor.invoke(myUpper, myAcceptor, myObject, "remove", null, null);
   }

   public Handle getHandle()
                    throws RemoteException
   {  return null;
   }

   public boolean isIdentical(EJBObject obj)
                    throws RemoteException
   {  return false;
   }
   /**
    * Runs one call on the worker thread and then wakes the waiting thread.
    */
   public void run()
   {  try
      {  myUpper.invoked(t_cspiMsg);
      }
      catch(CommException ce) {}
      // Reached after a CommException too, because the catch is empty, so the waiting thread is
      // released even when the Upper fails.
      waiter.release();
   }

}
