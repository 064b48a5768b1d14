/*
 * Publishes an application's remote EJB homes over Java RMI and wraps bean instances in remote
 * proxies for JRMP. start builds an EJBClassLoader over a codebase URL, the pkuas.stubs directory
 * and each bean module, makes it the context loader, sets up the RMI security manager and server
 * properties, then for each remote bean instantiates its home interface name plus "Fake", wires it
 * to the Upper, a home callee id and this acceptor, and rebinds it in JRMPRegistry. packRemote
 * builds remote fakes through the loader saved by start, so setUpper and setApplicationMetaData
 * come before start, and start before packRemote.
 */
package pku.as.communication.jrmp;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.MarshalException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Properties;

import pku.as.application.container.Container;
import pku.as.communication.Acceptor;
import pku.as.communication.CommException;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.communication.jrmp.proxy.EJBFake;
import pku.as.communication.jrmp.proxy.EJBHomeFake;
import pku.as.communication.proxy.CalleeParser;
import pku.as.communication.proxy.CalleeParserException;
import pku.as.logger.Log;
import pku.as.metadata.ApplicationInfo;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.ProtocolParser;
import pku.as.naming.jrmp.JRMPRegistry;
import pku.as.utility.AppClassLoader;
import pku.as.utility.EJBClassLoader;

/**
 * JRMP acceptor that binds the home fakes of the application's beans in the
 * RMI registry.
 */
public class AcceptorImpl implements Acceptor {
	private Log m_logger = new Log(
			"pku.as.communication.jrmp.AcceptorImpl");

	/**
	 * Handed to each home and remote fake; start copies it into the home fakes at bind time, so it
	 * must be set beforehand.
	 */
	private Upper m_upper = null;
	public boolean m_released = false;

	private int m_connection_max;

	private int m_connection_threads;

	/**
	 * Holds -1 until setPort assigns a port.
	 */
	private int m_connection_port = -1;

	private int m_connection_timeout;
	
	ApplicationInfo appInfo ;
	public void setUpper(Upper upper) {
		m_upper = upper;
	}

	public void setPort(int port) {
		m_connection_port = port;
	}

	public int getPort() {
		return m_connection_port;
	}

	public AcceptorImpl() {
		super();
	}

	AppClassLoader app_Loader;
	// loader over pkuas.stubs and the modules: the only one that sees the Fakes
	EJBClassLoader fake_Loader;
	public void setApplicationMetaData(ApplicationInfo amd,AppClassLoader al) {
		
		appInfo=amd;
		
		app_Loader=al;
		
	}
	String appPath;
	public void setTargetPath(String targetPath) {
		appPath = targetPath;
	}

	/**
	 * Each setting falls back to its JRMPMetaData default and is parsed with Integer.decode, so
	 * "0x3E8" reads as 1000 and "010" as octal 8; a non-numeric value throws
	 * NumberFormatException.
	 */
	public void init(Properties p_props) {
		// Read connection configuration
		m_connection_max = Integer.decode(p_props.getProperty(
				JRMPMetaData.ACCEPTOR_CONNECTION_MAX,
				JRMPMetaData.ACCEPTOR_CONNECTION_MAX_DEFAULT))
				.intValue();
		m_connection_timeout = Integer.decode(
				p_props.getProperty(
						JRMPMetaData.ACCEPTOR_CONNECTION_TIMEOUT,
						JRMPMetaData.ACCEPTOR_CONNECTION_TIMEOUT_DEFAULT))
				.intValue();
		m_connection_threads = Integer.decode(
				p_props.getProperty(
						JRMPMetaData.ACCEPTOR_CONNECTION_THREADS,
						JRMPMetaData.ACCEPTOR_CONNECTION_THREADS_DEFAULT))
				.intValue();
	}

	public void release() {
		m_released = true;

	}

	public boolean isAlive() {
		return false;
	}

	public void start() {
		String localhostIP;
		try {
			localhostIP = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			localhostIP = "127.0.0.1";
			m_logger.info("UnknownHostException"
					+ e.toString());
		}	
		
		
		ClassLoader t_oldLoader = Thread.currentThread()
				.getContextClassLoader();
		try {
			// Two fixed entries plus one per component: slot 0 is the HTTP codebase on port 8080,
			// slot 1 the pkuas.stubs directory, and the rest are module directories under the
			// application path, so two components give four URLs.
			URL[] urls = new URL[appInfo.getComponentList().size()
					+ 2];
			urls[0] = new URL("http://" + localhostIP + ":8080/RMIOverJRMP/");
			urls[1] = new File(System.getProperty("pkuas.stubs"))
					.toURL();
			int count = 2;
			String app_Path = appInfo.getAppPath();
			for (Iterator tt_beans = appInfo.getComponentList()
					.iterator(); tt_beans.hasNext();) {
				BeanDeploymentInfo tt_bean = (BeanDeploymentInfo) tt_beans
						.next();
				String moduleName = tt_bean.getModuleName();
				urls[count] = new File(app_Path + File.separator
						+ moduleName).toURL();
				count++;
			}
			// The application loader is the parent, and the same loader is kept in fake_Loader so
			// packRemote can still find the fakes after start restores the old context loader.
			EJBClassLoader eclassLoader = new EJBClassLoader(urls, app_Loader);
			fake_Loader = eclassLoader;
			Thread.currentThread().setContextClassLoader(eclassLoader);

		} catch (MalformedURLException e1) {
			// On a malformed URL the context loader is left as it was and fake_Loader is not set.
			e1.printStackTrace();
		}

		String localhost = null;
		try {
			localhost = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			localhost = "127.0.0.1";
			m_logger.debug("UnknownHostException"
					+ e.toString());
		}

		m_logger.debug("start begin");

		// Installed only when none is present; under it the property writes below need permission,
		// and a refusal is logged instead of thrown.
		if (System.getSecurityManager() == null) {

			System.setSecurityManager(new RMISecurityManager());
		}

		try {

			// Uses the same HTTP codebase as the first loader URL and advertises the local address
			// as the RMI server host name.
			String codebase = "http://" + localhost
					+ ":8080/RMIOverJRMP/";

			System.setProperty("java.rmi.server.codebase", codebase);
			System.setProperty("java.rmi.server.hostname", localhost);
		} catch (SecurityException se) {
			m_logger.error("no permission, please ensure policy file is in conf directory.");
		}

		for (Iterator tt_beans = appInfo.getComponentList()
				.iterator(); tt_beans.hasNext();) {
			// Each bean is handled in its own try, so a failure is logged and the loop moves on to
			// the next bean.
			try {
				
				BeanDeploymentInfo tt_bean = (BeanDeploymentInfo) tt_beans
						.next();
				// Local-only beans are skipped; only remote ones get a bound home.
				if (!tt_bean.isRemote())
					continue;

				String rmi_name = tt_bean.getJndiName();
				String container_name = tt_bean.getEjbName();
				String home_name = tt_bean.getHomeName();

				// Loaded without initialization through the context loader installed above, which
				// is the loader that can see the Fake classes.
				EJBHomeFake homeFake = (EJBHomeFake) (Class
						.forName(home_name + "Fake", false,
								Thread.currentThread()
										.getContextClassLoader()))
						.newInstance();
				m_logger.debug(homeFake.getClass().getClassLoader().toString());
				
				homeFake.setUpper(m_upper);

				// Homes get the identity -1, whereas packRemote passes the bean's own identity.
				Integer id = new Integer(-1);

				CalleeParser callee = new CalleeParser(
						container_name, home_name, id);

				homeFake.setHome(callee.toBytes());
				homeFake.setAcceptor(this);
				

				// bound in this JVM's registry (port 2001) as is: through Naming.rebind the registry
				// would have to unmarshal the home's proxy, and it cannot load the application's interfaces
				String name = rmi_name + "Home";
				EJBClassLoader loader = (EJBClassLoader) Thread
						.currentThread().getContextClassLoader();
				loader.getURLs();
				// The bound name is the JNDI name plus "Home", so "Account" is bound as
				// "AccountHome".
				JRMPRegistry.getRegistry().rebind(name, homeFake);
			} catch (ClassNotFoundException classnotfoundexception) {
				m_logger.error("ClassNotFoundException:"
						+ classnotfoundexception.toString());
			} catch (InstantiationException instantiationexception) {
				m_logger.error("InstantiationException"
						+ instantiationexception.toString());
			} catch (IllegalAccessException illegalaccessexception) {
				m_logger.error("IllegalAccessException"
						+ illegalaccessexception.toString());
			} catch (RemoteException remoteexception) {
				m_logger.error("RemoteException"
						+ remoteexception.toString());
			} catch (CalleeParserException calleParseEx) {
				m_logger.error("CalleeParserException"
						+ calleParseEx.toString());
			}
		}

		// Restores the caller's context loader; the fakes stay reachable through fake_Loader.
		Thread.currentThread().setContextClassLoader(t_oldLoader);
	}
	@Override
	public void setUp(ProtocolParser parser) {
	
		
	}
	/**
	 * Builds the remote interface name plus "Fake" through fake_Loader and wires it with the
	 * Upper, a callee id built from the bean's identity and this acceptor. Caught failures are
	 * logged rather than thrown, so the returned fake is null when loading or instantiation fails.
	 */
	@Override
	public Object packRemote(Container container, Object identity)
			throws CalleeParserException {
		
		BeanDeploymentInfo m_BDI = container.getBDI();
		EJBFake fake = null;

		try {

			fake = (EJBFake) (Class.forName(m_BDI.getRemoteName()
					+ "Fake", false, fake_Loader)).newInstance();
			fake.setUpper(m_upper);
			
			CalleeParser callee = new CalleeParser(
					m_BDI.getEjbName(), m_BDI.getRemoteName(), identity);
						fake.setObject(callee.toBytes());
			fake.setAcceptor(this);
		} catch (ClassNotFoundException classNotFoundEx) {
			m_logger.error(classNotFoundEx.toString());
		} catch (InstantiationException instanEx) {
			m_logger.error(instanEx.toString());
		} catch (IllegalAccessException illegalAccessEx) {
			m_logger.error(illegalAccessEx.toString());
		} catch (CalleeParserException ioEx) {
			m_logger.error(ioEx.toString());
		}
		return fake;
	}

	/**
	 * Always returns null; home fakes are created only in start.
	 */
	@Override
	public Object packHome(Container container, Object identity)
			throws CalleeParserException {
		return null;
	}

	/**
	 * Always returns null for any name and key.
	 */
	@Override
	public Object getRemoteReference(String proxyName, byte[] p_object_key)
			throws CommException {
		return null;
	}
	@Override
	public void receiveRequest(cspiMsg p_cspiMsg) throws CommException {
		
	}
	@Override
	public void unmarshalParameter(cspiMsg p_cspiMsg)
			throws MarshalException {
		
	}
}
