/*
 * Supplies plain (non-SSL) IIOP communication objects: a fresh acceptor for each getAcceptor call,
 * and one lazily created connector shared by all later getConnector calls. Both are initialised
 * from a Properties object that starts empty. getGeneratorEngine picks a proxy generator engine by
 * remote-type name and fails with GeneratorException for any other name.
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

public class IIOPServiceProvider implements ServiceProvider
{
  ProtocolMetaData m_metadata = new ProtocolMetaData("iiop",
      "IIOP Service Provider by maintainer@provider.example.");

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
    return ator;
  }

  /**
   * Synchronization covers the null check and the creation together, so two concurrent first calls
   * cannot each build a connector and overwrite m_ctor.
   */
  public synchronized Connector getConnector() throws CommException
  {
    if (m_ctor == null)
    {
      m_ctor = new ConnectorImpl();
      m_ctor.init(m_properties);
    }
    return m_ctor;
  }

  public GeneratorEngine getGeneratorEngine(String _remoteType)
      throws GeneratorException
  {
    try
    {
      // The comparison is exact; a null type throws inside the try and is reported through the
      // catch below.
      if (_remoteType.compareTo("remote_ejb") == 0)
        return new IIOPGeneratorEngineForEJB();

      if (_remoteType.compareTo("remote_interface") == 0)
        return new IIOPGeneratorEngineForInterface();
    }
    catch (Exception e)
    {
      throw new GeneratorException(
          "Error in getGeneratorEngine(): " + e.toString());
    }

    // Reached for every unrecognised type string; the message includes the type and the provider
    // description.
    throw new GeneratorException(
        "Cannot support such remote type: " +
        _remoteType + " of " + m_metadata.getDescription());
  }

}
