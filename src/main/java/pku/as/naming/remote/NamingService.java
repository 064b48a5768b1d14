package pku.as.naming.remote;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import pku.as.communication.Acceptor;
import pku.as.communication.ServiceProviderFactory;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.communication.proxy.BaseSkeleton;
import pku.as.kernel.ServiceBase;

/**
 * The naming service (Service:name=Naming): answers the lookups of clients in other
 * JVMs (SmartSPI) with the objects bound in the server's JNDI, over its own IIOP acceptor.
 */
public class NamingService extends ServiceBase implements NamingServiceMBean, Upper {
	/** the type of the naming's reference, as a provider URL names it */
	public static final String TYPE_ID = "IDL:omg.org/CORBA/SmartSPI:1.1";

	/**
	 * A client's provider URL must name this port, 2030 unless it is configured.
	 */
	private int port = 2030;

	private Acceptor act;

	private BaseSkeleton skeleton = new SmartSPISkeleton();

	public String getServiceName() {
		return "Naming";
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	protected void startService() throws Exception {
		// The naming gets an acceptor of its own, listening on its own port.
		act = ServiceProviderFactory.getServiceProvider("iiop").getAcceptor();
		act.setPort(port);
		act.setUpper(this);
		act.start();
		logger.info("Naming answers at " + TYPE_ID + "/" + System.getProperty("pkuas.localhost") + ":" + port);
	}

	protected void stopService() throws Exception {
		act.release();
	}

	/**
	 * A lookup whose name is not bound goes back as the NamingException the client
	 * throws; any other failure as a RemoteException.
	 */
	public void invoked(cspiMsg p_cspiMsg) {
		try {
			// Unmarshalling fills m_args with the name. Any other method throws SkeletonException,
			// which goes back as a RemoteException.
			skeleton.unmarshalMethod(p_cspiMsg);
			// Each request uses a fresh InitialContext of this server's JNDI.
			p_cspiMsg.m_returnValue = new InitialContext().lookup((String) p_cspiMsg.m_args[0]);
		} catch (NamingException e) {
			// Sent as an application exception, so the stub can rethrow the NamingException
			// itself.
			p_cspiMsg.appException(e);
		} catch (Exception e) {
			p_cspiMsg.exception(e);
		}
	}
}
