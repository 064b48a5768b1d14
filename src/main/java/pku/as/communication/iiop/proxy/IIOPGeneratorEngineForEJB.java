package pku.as.communication.iiop.proxy;

import java.io.File;

import pku.as.communication.ProtocolMetaData;
import pku.as.communication.proxy.Generator;
import pku.as.communication.proxy.GeneratorException;

/**
 * Writes the IIOP stubs and skeletons of an EJB's home and remote interfaces:
 * &lt;Home&gt;Stub extends BaseStub, &lt;Remote&gt;Stub extends EJBBaseStub,
 * &lt;Home&gt;Skeleton extends HomeBaseSkeleton and &lt;Remote&gt;Skeleton extends
 * BaseSkeleton. The files come as [0] home, [1] remote.
 */
public class IIOPGeneratorEngineForEJB extends IIOPGeneratorEngineForInterface
{
  public void init(Generator _generator)
  {
    super.init(_generator);
    // Replaces the description set by super.init. setSSL must come before init, since the protocol
    // id is chosen here.
    protocolMetaData = new ProtocolMetaData(m_ssl ? ProtocolMetaData.IIOP_SSL_ID : ProtocolMetaData.IIOP_ID,
        "Generator Engine for EJB over IIOP");
  }

  /**
   * The home stub extends BaseStub; the remote stub extends EJBBaseStub, which serves the
   * EJBObject methods.
   */
  public File[] generateStub(Class p_home, Class p_remote) throws GeneratorException
  {
    File[] t_files = new File[2];
    t_files[0] = writeStub(p_home, false);
    t_files[1] = writeStub(p_remote, true);
    return t_files;
  }

  public File[] generateSkeleton(Class p_home, Class p_remote) throws GeneratorException
  {
    File[] t_files = new File[2];
    // Passing the remote interface lets home methods that return a Collection or Enumeration of
    // IORs send remote stubs.
    t_files[0] = writeSkeleton(p_home, true, false, p_remote);
    t_files[1] = writeSkeleton(p_remote, false, true, null);
    return t_files;
  }
}
