/*
 * Implements the EJBObject methods of the IIOP stubs on top of BaseStub's IOR and connector.
 * getEJBHome, getPrimaryKey and remove each go through call, which connects lazily, sends a
 * request without arguments and decodes the reply. isIdentical and getHandle work from the IOR
 * alone, without a call. marshalParameters accepts these three method names with nothing to write
 * and throws for any other name.
 */
package pku.as.communication.proxy;

import java.rmi.RemoteException;
import java.util.Arrays;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

import pku.as.communication.CommException;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.iop.IOR;

/**
 * Base of the IIOP stubs of EJB remote interfaces: the EJBObject methods.
 */
public abstract class EJBBaseStub extends BaseStub implements EJBObject
{
  public EJBHome getEJBHome() throws RemoteException
  {
    // Throws ClassCastException if the decoded reply is not an EJBHome.
    return (EJBHome) call("getEJBHome");
  }

  public Object getPrimaryKey() throws RemoteException
  {
    return call("getPrimaryKey");
  }

  public void remove() throws RemoteException, RemoveException
  {
    try
    {
      call("remove");
    }
    catch (RemoteException e)
    {
      // A RemoveException raised remotely arrives as the detail of the RemoteException built in
      // call, so it is unwrapped and rethrown as the declared type.
      if (e.detail instanceof RemoveException)
        throw (RemoveException) e.detail;
      throw e;
    }
  }

  /**
   * Two stubs are identical when their IORs carry the same object key.
   */
  public boolean isIdentical(EJBObject p_obj) throws RemoteException
  {
    // Objects that are not stubs, and stubs without an IOR, compare as not identical instead of
    // failing.
    if (!(p_obj instanceof BaseStub) || ((BaseStub) p_obj).getIOR() == null || m_ior == null)
      return false;
    // Only the object key bytes of the IIOP profile are compared, so two stubs with equal keys are
    // identical whatever their class.
    return Arrays.equals(((BaseStub) p_obj).getIOR().getIIOPProfile().object_key,
                         m_ior.getIIOPProfile().object_key);
  }

  public Handle getHandle() throws RemoteException
  {
    // The concrete stub class name is kept, so getEJBObject recreates the same stub type.
    return new StubHandle(getClass().getName(), m_ior);
  }

  /**
   * A remote call without arguments; an exception reply is thrown as a
   * RemoteException (with the remote exception as detail if it is not one).
   */
  private Object call(String p_methodName) throws RemoteException
  {
    // m_ctor is transient, so a deserialized stub must take the connector again before sending.
    connect();
    cspiMsg t_cspiMsg = newCspiMsg();
    t_cspiMsg.m_methodName = p_methodName;
    // Null types and arguments mark a call without parameters.
    t_cspiMsg.m_paramTypes = null;
    t_cspiMsg.m_args = null;
    try
    {
      // The reply is read back from this same message after send, through m_type and
      // m_inEncapsulation.
      m_ctor.send(t_cspiMsg);
    }
    catch (CommException e)
    {
      throw new RemoteException(e.toString());
    }
    if (t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
    {
      Object t_ex = deserializingObjectFromCDR((InputCDRStream) t_cspiMsg.m_inEncapsulation);
      if (t_ex instanceof RemoteException)
        throw (RemoteException) t_ex;
      // String.valueOf turns a null exception object into the message "null" rather than failing.
      throw new RemoteException(String.valueOf(t_ex),
                                t_ex instanceof Throwable ? (Throwable) t_ex : null);
    }
    if (t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
    {
      // remove returns void, so its reply body is not decoded.
      if (p_methodName.equals("remove"))
        return null;
      return deserializingObjectFromCDR((InputCDRStream) t_cspiMsg.m_inEncapsulation);
    }
    // Any other message type after send counts as a failure.
    throw new RemoteException("unknow error");
  }

  public void marshalParameters(String p_methodName, Class[] p_paramTypes, Object[] p_args,
                                Object[] p_context, pku.as.communication.iiop.giop.OutputCDRStream p_cdr)
      throws StubException, Exception
  {
    if (p_methodName.equals("getEJBHome") || p_methodName.equals("getPrimaryKey")
        || p_methodName.equals("remove"))
      return;
    throw new StubException("marshalParameters() unsupport such method -> " + p_methodName);
  }

  /**
   * A handle to the stub: its class and IOR, from which getEJBObject builds a new
   * stub through the context class loader.
   */
  static class StubHandle implements Handle
  {
    private String m_stubClass;
    private IOR m_ior;

    StubHandle(String p_stubClass, IOR p_ior)
    {
      m_stubClass = p_stubClass;
      m_ior = p_ior;
    }

    public EJBObject getEJBObject() throws RemoteException
    {
      try
      {
        // newInstance needs a public no-argument constructor; initialize is false, so static
        // initializers run only at instantiation.
        BaseStub t_stub = (BaseStub) Class.forName(m_stubClass, false,
            Thread.currentThread().getContextClassLoader()).newInstance();
        t_stub.narrow(m_ior);
        return (EJBObject) t_stub;
      }
      catch (Exception e)
      {
        throw new RemoteException("Handle.getEJBObject() error : " + e.toString());
      }
    }
  }
}
