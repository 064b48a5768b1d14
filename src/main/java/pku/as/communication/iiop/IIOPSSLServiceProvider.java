/*
 * Supplies SSL-enabled IIOP communication objects. Each getAcceptor call builds a new acceptor,
 * while getConnector builds one connector on first use and returns that same instance afterwards.
 * Both are initialised from one Properties object, which starts empty and is not filled by this
 * class, and SSL is switched on after init. getGeneratorEngine maps a remote-type string to a
 * proxy generator engine with SSL set.
 */
package pku.as.communication.iiop;

import java.util.Properties;

import pku.as.communication.Acceptor;
import pku.as.communication.CommException;
import pku.as.communication.Connector;
import pku.as.communication.ProtocolMetaData;
import pku.as.communication.ServiceProvider;
import pku.as.communication.iiop.proxy.IIOPGeneratorEngineForEJB;
import pku.as.communication.iiop.proxy.IIOPGeneratorEngineForInterface;
import pku.as.communication.proxy.GeneratorEngine;
import pku.as.communication.proxy.GeneratorException;

public class IIOPSSLServiceProvider implements ServiceProvider
{
  ProtocolMetaData m_metadata = new ProtocolMetaData("iiop_ssl",
      "IIOP-SSL Service Provider by maintainer@provider.example.");

  Properties m_properties = new Properties();
  ConnectorImpl m_ctor;

  public void init()
  {
    return;
  }

  public Acceptor getAcceptor() throws CommException
  {
    AcceptorImpl ator = new AcceptorImpl();
    ator.init(m_properties);
    ator.setSSL(true);
    return ator;
  }

  public Connector getConnector() throws CommException
  {
    // The first call creates and caches the connector, so every later call gets the shared
    // instance along with its SSL setting.
    if (m_ctor == null)
    {
      m_ctor = new ConnectorImpl();
      m_ctor.init(m_properties);
      m_ctor.setSSL(true);
    }
    return m_ctor;
  }

  public GeneratorEngine getGeneratorEngine(String _remoteType)
      throws GeneratorException
  {
    try
    {
      // The match is exact and case-sensitive. A null type makes compareTo throw
      // NullPointerException inside the try, and the catch turns it into a GeneratorException.
      if (_remoteType.compareTo("remote_ejb") == 0)
      {
        IIOPGeneratorEngineForEJB geSSL = new IIOPGeneratorEngineForEJB();
        geSSL.setSSL(true);
        return geSSL;
      }

      if (_remoteType.compareTo("remote_interface") == 0)
      {
        IIOPGeneratorEngineForInterface geSSL = new IIOPGeneratorEngineForInterface();
        geSSL.setSSL(true);
        return geSSL;
      }
    }
    catch (Exception e)
    {
      throw new GeneratorException(
          "Error in getGeneratorEngine(): " + e.toString());
    }

    // Any other type string, such as "remote_bean", passes both checks and ends here, with a
    // message naming the type and this provider's description.
    throw new GeneratorException(
        "Cannot support such remote type: " +
        _remoteType + " of " + m_metadata.getDescription());
  }

}
