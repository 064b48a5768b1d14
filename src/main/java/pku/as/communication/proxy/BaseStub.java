package pku.as.communication.proxy;

import java.rmi.RemoteException;

import pku.as.communication.CommException;
import pku.as.communication.Connector;
import pku.as.communication.ServiceProviderFactory;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.iiop.iop.IOR;

/**
 * Base of the IIOP stubs: holds the IOR of the target and sends the calls through
 * the IIOP connector. A stub is serializable: the IOR travels with it, the
 * connector is taken again on the first call.
 */
public abstract class BaseStub extends BaseProxy
{
  protected IOR m_ior;
  /**
   * Transient, so a deserialized stub has no connector until connect() fetches the IIOP one again
   * on its next call.
   */
  protected transient Connector m_ctor;

  /**
   * Only replaces the IOR; the target is not checked against the stub's interface.
   */
  public void narrow(IOR p_ior)
  {
    m_ior = p_ior;
  }

  public IOR getIOR()
  {
    return m_ior;
  }

  /**
   * Gets the connector once and reuses it on later calls. A CommException becomes a
   * RemoteException that carries only its text.
   */
  protected void connect() throws RemoteException
  {
    if (m_ctor != null)
      return;
    try
    {
      m_ctor = ServiceProviderFactory.getServiceProvider("iiop").getConnector();
    }
    catch (CommException e)
    {
      throw new RemoteException(e.toString());
    }
  }

  /**
   * A new request to the target of this stub, with the caller's security and
   * transaction context.
   */
  protected cspiMsg newCspiMsg()
  {
    cspiMsg t_cspiMsg = new cspiMsg();
    t_cspiMsg.m_type = cspiMsg.CSPI_MSG_REQUEST_OUT;
    t_cspiMsg.m_callee = m_ior;
    t_cspiMsg.m_caller = this;
    t_cspiMsg.initialSecurity();
    t_cspiMsg.initialTransaction();
    return t_cspiMsg;
  }

  /**
   * Writes the arguments of the method (named by its wire name) into the request.
   */
  public abstract void marshalParameters(String p_methodName, Class[] p_paramTypes,
                                         Object[] p_args, Object[] p_context,
                                         OutputCDRStream p_cdr)
      throws StubException, Exception;
}
