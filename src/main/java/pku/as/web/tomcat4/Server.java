/*
 * Runs an embedded catalina engine named PKUASWebContainer as a kernel service and manages its
 * hosts and connectors. The constructor configures the engine, fixes the digesters' class loaders
 * and registers with WCManager. HostWrapper hosts join through addChild, and the port setters
 * build one Coyote connector per protocol. startService sets the catalina and JNDI system
 * properties, starts the engine and then every connector built so far; stopService undoes this in
 * reverse. The started flag links the two, so a setter called after startService starts its new
 * connector at once.
 */
package pku.as.web.tomcat4;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

import org.apache.catalina.Container;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.core.StandardEngine;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.logger.FileLogger;
import org.apache.catalina.net.ServerSocketFactory;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.EngineConfig;
import org.apache.commons.digester.Digester;
import org.apache.coyote.tomcat4.CoyoteConnector;

import pku.as.kernel.ServiceBase;
import pku.as.kernel.mbean.ManageableBean;
import pku.as.naming.SmartCtxFactory;
import pku.as.web.VirtualHost;
import pku.as.web.WCController;
import pku.as.web.WCManager;

/**
 * Tomcat4 management bean class. Provide the management functionalities for the
 * Tomcat4 embedded web container.
 * 
 */
@SuppressWarnings("deprecation")
public class Server extends ServiceBase implements ServerMBean, WCController {

	private static final String SERVICE_NAME = "WebContainer[Tomcat4]";
	/**
	 * Lower and upper request-processor counts given to every connector that createConnector
	 * builds.
	 */
	private static final int DEFAULT_MINPROCESSORS = 5;
	private static final int DEFAULT_MAXPROCESSORS = 500;
	/**
	 * Becomes true only after engine.start succeeds, and false at the start of stopService. The
	 * port setters read it to decide whether a new connector starts now or waits for startService.
	 */
	private boolean started = false;

	protected StandardEngine engine;

	/**
	 * Each connector is null when its port was never set, was set to 0, or failed to initialize;
	 * the port getters then report 0.
	 */
	private CoyoteConnector httpConnector = null;
	private CoyoteConnector httpsConnector = null;
	private CoyoteConnector ajpConnector = null;

	/**
	 * Passed to the engine, its EngineConfig and each connector as it is built. setDebug updates
	 * the engine only, so connectors already built keep the old level.
	 */
	protected int debug = 0;

	/**
	 * Builds and configures the engine without starting it. Its parent class loader is the
	 * constructing thread's context loader, which addChild later hands to each host.
	 */
	@SuppressWarnings("deprecation")
	public Server() {
		engine = new StandardEngine();
		engine.setDebug(debug);
		final EngineConfig config = new EngineConfig();
		config.setDebug(debug);
		engine.addLifecycleListener(config);
		engine.setName("PKUASWebContainer");
		final FileLogger fl = new FileLogger();
		fl.setDirectory("logs");
		fl.setPrefix("WebContainer.");
		fl.setSuffix(".log");
		fl.setTimestamp(true);
		engine.setLogger(fl);
		engine.setParentClassLoader(Thread.currentThread()
				.getContextClassLoader());

		try {
			// Only probes whether the XercesParser class is reachable through that loader. The
			// class is not kept, and its absence just prints a line.
			engine.getParentClassLoader().loadClass(
					"org.apache.commons.digester.parser.XercesParser");
		} catch (final ClassNotFoundException e) {
			System.out.println("Not found.");
		}

		// Instance is discarded; only its creation is needed here: it builds catalina's static
		// web.xml and TLD digesters. They load catalina classes by name through their own loader,
		// which is commons-digester's (the kernel's, which cannot see catalina) unless set.
		new ContextConfig();
		// These names must match ContextConfig's private static digester fields; a mismatch is
		// only logged.
		setDigesterLoader("webDigester");
		setDigesterLoader("tldDigester");

		WCManager.register(this);
	}

	/**
	 * Reads the static field by reflection, so f.get takes null, and points its Digester at the
	 * loader that loaded ContextConfig. Any failure is logged and construction goes on.
	 */
	private void setDigesterLoader(final String field) {
		try {
			final Field f = ContextConfig.class.getDeclaredField(field);
			f.setAccessible(true);
			((Digester) f.get(null)).setClassLoader(ContextConfig.class
					.getClassLoader());
		} catch (final Exception e) {
			logger.error("Cannot set the class loader of ContextConfig." + field
					+ ": " + e);
		}
	}

	public int getDebug() {
		return debug;
	}

	public void setDebug(final int lDebug) {
		this.debug = lDebug;
		engine.setDebug(debug);
	}

	public int getHttpPort() {
		if (httpConnector != null)
			return httpConnector.getPort();
		return 0;
	}

	public int getHttpsPort() {
		if (httpsConnector != null)
			return httpsConnector.getPort();
		return 0;
	}

	public int getAjpPort() {
		if (ajpConnector != null)
			return ajpConnector.getPort();
		return 0;
	}

	/**
	 * Replaces the HTTP connector. The old one is stopped if available and then dropped, and the
	 * new one starts at once only while the service runs. With port 0 no connector is left, so
	 * setHttpPort(0) followed by getHttpPort() returns 0.
	 */
	public void setHttpPort(final int port) {
		logger.debug("Setting Http Port...");
		if (httpConnector != null && httpConnector.isAvailable()) {
			try {
				httpConnector.stop();
			} catch (final LifecycleException e) {
			}
		}
		httpConnector = createConnector(null, port, "http");
		if (started && httpConnector != null) {
			try {
				httpConnector.start();
			} catch (final LifecycleException e) {
				logger
						.error("httpConnector.start error!(" + e.getMessage()
								+ ")");
			}
		}
	}

	public void setHttpsPort(final int port) {
		logger.debug("Setting Https port...");
		if (httpsConnector != null && httpsConnector.isAvailable()) {
			try {
				httpsConnector.stop();
			} catch (final LifecycleException e) {
			}
		}
		httpsConnector = createConnector(null, port, "https");
		if (started && (httpsConnector != null))
			try {
				httpsConnector.start();
			} catch (final LifecycleException e) {
				logger.error("httpsConnector.start error!(" + e.getMessage()
						+ ")");
			}
	}

	public void setAjpPort(final int port) {
		logger.debug("Setting Ajp port...");
		if (ajpConnector != null && ajpConnector.isAvailable()) {
			try {
				ajpConnector.stop();
			} catch (final LifecycleException e) {
			}
		}
		ajpConnector = createConnector(null, port, "ajp");
		if (started && (ajpConnector != null))
			try {
				ajpConnector.start();
			} catch (final LifecycleException e) {
				logger.error("ajpConnector.start error!(" + e.getMessage()
						+ ")");
			}
	}

	/**
	 * Returns null for port 0 or when initialize fails, and callers treat null as no connector.
	 * With a null address, no address is set on the connector.
	 */
	private CoyoteConnector createConnector(final InetAddress address,
			final int port, final String protocol) {
		if (port == 0) {
			return null;
		}
		CoyoteConnector conn = new CoyoteConnector();
		if (address != null) {
			conn.setAddress(address.getHostAddress());
		}
		conn.setPort(port);
		conn.setUseURIValidationHack(false);
		conn.setDebug(debug);
		conn.setAcceptCount(100);
		// A connection timeout of 20000 milliseconds, that is 20 seconds, and an accept queue of
		// 100 pending connections.
		conn.setConnectionTimeout(20000);
		conn.setMinProcessors(DEFAULT_MINPROCESSORS);
		conn.setMaxProcessors(DEFAULT_MAXPROCESSORS);
		conn.setDisableUploadTimeout(true);
		conn.setEnableLookups(true);
		conn.setContainer(this.engine);
		if (protocol.equals("ajp")) {
			conn
					.setProtocolHandlerClassName("org.apache.jk.server.JkCoyoteHandler");
		} else if (protocol.equals("https")) {
			conn.setScheme("https");
			conn.setSecure(true);
			// The socket factory is loaded and configured by reflection, and its keystore file is
			// the ConfigHome property plus "/.keystore". If any step fails, the connector is still
			// returned, but without this factory.
			try {
				final Class serverFactoryClass = Class
						.forName("org.apache.coyote.tomcat4.CoyoteServerSocketFactory");
				final ServerSocketFactory factory = (ServerSocketFactory) serverFactoryClass
						.newInstance();
				Method func = serverFactoryClass.getMethod("setKeystoreFile",
						new Class[] { String.class });
				func.invoke(factory, new Object[] { System
						.getProperty("ConfigHome")
						+ "/.keystore" });

				func = serverFactoryClass.getMethod("setKeystorePass",
						new Class[] { String.class });
				func.invoke(factory, new String[] { "<keystore-password>" });
				conn.setFactory(factory);
			} catch (final Exception e) {
				logger.error("Could not set SSL Server Socket Factory.");
			}
		}
		// Initialization happens here, when the connector is built, so a setter called before
		// startService leaves a ready connector. Starting it is left to the setter or to
		// startService.
		try {
			conn.initialize();
		} catch (final Exception e) {
			logger.error("Connector initialization error!(" + e.getMessage()
					+ ")");
			conn = null;
		}
		return conn;
	}

	/**
	 * Accepts only HostWrapper instances; anything else is logged and ignored. The host takes the
	 * engine's parent class loader before it joins the engine.
	 */
	public void addChild(final ManageableBean deployer)
			throws IllegalArgumentException {
		if (!(deployer instanceof HostWrapper)) {
			logger
					.error("Trying to bind wrong Deployer type. Check your Service configuration file.");
			return;
		}
		final StandardHost host = (StandardHost) deployer;
		host.setParentClassLoader(engine.getParentClassLoader());
		engine.addChild(host);
		logger.info("Added VirtualHost: " + deployer.getBeanName());
	}

	/**
	 * getDefaultVirtualHost resolves this name through findHost, so a name with no matching
	 * HostWrapper child yields null there.
	 */
	public void setDefaultDeployer(final String name) {
		engine.setDefaultHost(name);
		logger.debug("Set default deployer: " + name);
	}

	/**
	 * The array has one slot per engine child, and a child that is not a Host leaves a null entry
	 * at its index.
	 */
	public String[] getHostNames() {
		final Container[] hosts = engine.findChildren();
		final String names[] = new String[hosts.length];
		boolean needTrim = false;
		for (int i = 0; i < hosts.length; i++) {
			if (!(hosts[i] instanceof Host)) {
				needTrim |= true;
				continue;
			}
			names[i] = hosts[i].getName();
		}
		return names;
	}

	/**
	 * Besides listing hosts, this removes from the engine any child that is not a VirtualHost and
	 * logs a warning for each.
	 */
	public VirtualHost[] getVirtualHosts() {
		final Container[] hosts = engine.findChildren();
		final ArrayList<VirtualHost> vhosts = new ArrayList<VirtualHost>();
		for (int i = 0; i < hosts.length; i++) {
			try {
				vhosts.add((VirtualHost) hosts[i]);
			} catch (final ClassCastException e) {
				logger.warning("Wrong Host instance found, removing.");
				engine.removeChild(hosts[i]);
			}
		}
		return vhosts.toArray(new VirtualHost[vhosts.size()]);
	}

	public VirtualHost getDefaultVirtualHost() {
		final String name = engine.getDefaultHost();
		if (name == null)
			return null;
		return this.findHost(name);
	}

	/**
	 * Only HostWrapper children count; an unknown name or another Container type gives null.
	 */
	public VirtualHost findHost(final String name) {
		final Container con = engine.findChild(name);
		if ((con != null) && (con instanceof HostWrapper)) {
			return (HostWrapper) con;
		}
		return null;
	}

	public void removeHost(final String hostName) {
		final Container con = engine.findChild(hostName);
		if (con == null) {
			logger.error("Can not find host: " + hostName);
			return;
		}
		engine.removeChild(con);
	}

	/**
	 * Order matters here. catalina.home and catalina.base are set from web.home before the started
	 * check. The naming properties and context plugin are installed before engine.start, and the
	 * connectors start only after the engine. A missing web.home or a failed engine start is
	 * logged and returns without setting started.
	 */
	public void startService() throws Exception {
		logger.info("Starting WebContainer(Tomcat4)...");

		final String home = System.getProperty("web.home");
		if (home == null) {
			logger.error("\"web.home\" property not set!");
			return;
		}
		System.setProperty("catalina.home", home);
		System.setProperty("catalina.base", home);

		if (started) {
			logger.error("WebContainer already started!");
			return;
		}
		// Makes catalina create a JNDI naming context for each web application, and
		// HostWrapper.postInstall rebinds entries in that context.
		System.setProperty("catalina.useNaming", "true");
		// Puts pku.as.naming first in the colon-separated URL package list. For example, an old
		// value "org.apache.naming" becomes "pku.as.naming:org.apache.naming".
		String value = "pku.as.naming";
		final String oldValue = System
				.getProperty("java.naming.factory.url.pkgs");
		if (oldValue != null)
			value += ":" + oldValue;
		System.setProperty("java.naming.factory.url.pkgs", value);
		System.setProperty("java.naming.factory.initial",
				"pku.as.naming.SmartCtxFactory");
		// stopService undoes this with popContext.
		SmartCtxFactory.pushContext(new WebContextPlugin());
		
		try {
			engine.start();
		} catch (final LifecycleException e) {
			logger.error("Error when trying to start WebContainer! "
					+ e.getMessage());
			return;
		}
		started = true;
		// warn if no connector has been configured
		boolean portSet = false;
		// portSet records that a connector exists, not that it started. It is set before start, so
		// a failed start still suppresses the warning.
		if (httpConnector != null)
			try {
				portSet = true;
				httpConnector.start();
			} catch (final LifecycleException e) {
				logger.error("Could not start httpConnector on port "
						+ httpConnector.getPort() + ": " + e.getMessage());
			}
		if (httpsConnector != null)
			try {
				portSet = true;
				httpsConnector.start();
			} catch (final LifecycleException e) {
				logger.error("Could not start httpsConnector on port "
						+ httpsConnector.getPort() + ": " + e.getMessage());
			}
		if (ajpConnector != null)
			try {
				portSet = true;
				ajpConnector.start();
			} catch (final LifecycleException e) {
				logger.error("Could not start ajpConnector on port "
						+ ajpConnector.getPort() + ": " + e.getMessage());
			}
		if (!portSet) {
			logger.warning("No Connector set!");
		}
	}

	@SuppressWarnings("unused")
	private void startConnectors() {

	}

	/**
	 * Only warns when the service is not started. Otherwise it clears started first, deregisters
	 * and pops the naming plugin, and stops each existing connector, logging any failure. The
	 * engine stops last, and its LifecycleException reaches the caller.
	 */
	public void stopService() throws Exception {
		logger.info("Stopping WebContainer(Tomcat4)...");
		if (!started) {
			logger.warning("WebContainer not started!");
			return;
		}
		started = false;
		WCManager.deregister(this);
		SmartCtxFactory.popContext();
		if (httpConnector != null) {
			try {
				httpConnector.stop();
			} catch (final LifecycleException e) {
				logger.error("Error stopping httpConnector on port "
						+ httpConnector.getPort() + ":" + e.getMessage());
			}
		}
		if (httpsConnector != null) {
			try {
				httpsConnector.stop();
			} catch (final LifecycleException e) {
				logger.error("Error stopping httpsConnector on port "
						+ httpsConnector.getPort() + ":" + e.getMessage());
			}
		}
		if (ajpConnector != null) {
			try {
				ajpConnector.stop();
			} catch (final LifecycleException e) {
				logger.error("Error stopping ajpConnector on port "
						+ ajpConnector.getPort() + ":" + e.getMessage());
			}
		}
		engine.stop();
	}

	public String getServiceName() {
		return Server.SERVICE_NAME;
	}
}
