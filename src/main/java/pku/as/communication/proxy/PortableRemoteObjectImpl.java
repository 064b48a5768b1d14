/*
 * Turns the references bound in naming into stubs of the requested type. narrow returns null for
 * null and returns the object unchanged when it already has the requested type. An IOR gets a stub
 * named after its type id, falling back to one named after the requested class, and a
 * LocalReference gets a local stub named after its interface. Each new stub is narrowed to its
 * reference and then checked against the requested class; anything else fails with
 * ClassCastException.
 */
package pku.as.communication.proxy;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.local.BaseLocalStub;
import pku.as.communication.local.LocalReference;

/**
 * The javax.rmi.PortableRemoteObject delegate (set by the property
 * javax.rmi.CORBA.PortableRemoteObjectClass): narrow turns the references bound
 * in naming into stubs. An IOR becomes a new &lt;type id&gt;Stub, a LocalReference
 * a new &lt;interface&gt;LocalStub, both loaded through the context class loader.
 * Objects are not exported: the acceptors serve them.
 */
public class PortableRemoteObjectImpl implements PortableRemoteObjectDelegate
{
  public PortableRemoteObjectImpl()
  {
  }

  public Object narrow(Object p_obj, Class p_class) throws ClassCastException
  {
    if (p_obj == null)
      return null;
    // An object that is already a stub of the right type is returned without creating a new one.
    if (p_class.isInstance(p_obj))
      return p_obj;
    ClassLoader t_loader = Thread.currentThread().getContextClassLoader();
    if (p_obj instanceof IOR)
    {
      IOR t_ior = (IOR) p_obj;
      BaseStub t_stub;
      try
      {
        t_stub = (BaseStub) Class.forName(t_ior.type_id + "Stub", false, t_loader).newInstance();
      }
      catch (Exception e)
      {
        try
        {
          // Fallback when the type id gives no loadable stub: a requested class named Account
          // leads to AccountStub.
          t_stub = (BaseStub) Class.forName(p_class.getName() + "Stub", false, t_loader).newInstance();
        }
        catch (Exception e1)
        {
          throw new ClassCastException("no stub for " + t_ior.type_id + " : " + e1.toString());
        }
      }
      t_stub.narrow(t_ior);
      // Fails with ClassCastException if the loaded stub does not implement the requested class.
      return checked(t_stub, p_class);
    }
    if (p_obj instanceof LocalReference)
    {
      LocalReference t_ref = (LocalReference) p_obj;
      BaseLocalStub t_stub;
      try
      {
        // An interface named Account leads to the class AccountLocalStub; unlike IORs, there is no
        // fallback.
        t_stub = (BaseLocalStub) Class.forName(t_ref.getInterfaceName() + "LocalStub", false, t_loader).newInstance();
      }
      catch (Exception e)
      {
        throw new ClassCastException("no local stub for " + t_ref.getInterfaceName() + " : " + e.toString());
      }
      t_stub.narrow(t_ref);
      return checked(t_stub, p_class);
    }
    // Only IORs and LocalReferences can be narrowed; other types fail here.
    throw new ClassCastException(p_obj.getClass().getName() + " cannot be narrowed to " + p_class.getName());
  }

  private static Object checked(Object p_stub, Class p_class)
  {
    if (!p_class.isInstance(p_stub))
      throw new ClassCastException(p_stub.getClass().getName() + " is not a " + p_class.getName());
    return p_stub;
  }

  public void exportObject(Remote p_obj) throws RemoteException
  {
  }

  public Remote toStub(Remote p_obj) throws NoSuchObjectException
  {
    // No separate stub exists, so the object stands in for its own stub.
    return p_obj;
  }

  public void unexportObject(Remote p_obj) throws NoSuchObjectException
  {
  }

  public void connect(Remote p_target, Remote p_source) throws RemoteException
  {
  }
}
