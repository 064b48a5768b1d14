/*
 * Before each test, builds a web home in a temporary folder. Its conf/web.xml maps DefaultServlet
 * to "/", and the web.home, repository and log properties point inside that home. A free port is
 * chosen, and a Server is started with one HostWrapper named localhost as its default deployer; it
 * is stopped after each test. The tests deploy wars that war() builds on the fly and fetch pages
 * over HTTP with get() to check what is served. The second test reads a deployed context's JNDI
 * bindings under that context's class loader.
 */
package pku.as.web.tomcat4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.naming.Binding;
import javax.naming.NamingEnumeration;

import org.apache.catalina.core.StandardContext;
import org.apache.naming.ContextBindings;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pku.as.kernel.mbean.ManageableBean;
import pku.as.metadata.ResourceRefMetaData;
import pku.as.metadata.WebMetaData;

/**
 * The web container's host deploying web applications: an EAR's web module from the directory
 * the application deployer unpacked beside the war, or by expanding the war into appBase; a
 * context declared in services.xml; and the resource refs postInstall wires to the JDBC pool.
 */
public class HostWrapperTest {

	/**
	 * The prolog and the opening tag only; each caller appends the body and the closing
	 * </web-app>.
	 */
	private static final String WEB_XML = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""
			+ " \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n<web-app>\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;
	private HostWrapper host;
	private int port;

	@Before
	public void startContainer() throws Exception {
		final File home = tmp.newFolder("home");
		new File(home, "webapps").mkdirs();
		new File(home, "conf").mkdirs();
		// Maps the default servlet to "/", so plain files such as hello.html are served.
		write(new File(home, "conf/web.xml"), WEB_XML
				+ "<servlet><servlet-name>default</servlet-name>"
				+ "<servlet-class>org.apache.catalina.servlets.DefaultServlet</servlet-class></servlet>"
				+ "<servlet-mapping><servlet-name>default</servlet-name><url-pattern>/</url-pattern>"
				+ "</servlet-mapping>\n</web-app>\n");
		// JVM-wide properties, set before the Server is created.
		System.setProperty("web.home", home.getPath());
		System.setProperty("pkuas.repository", new File(home, "repository").getPath());
		System.setProperty("pkuas.log", new File(home, "logs").getPath());
		// Binding port 0 yields a free port number, and the socket is closed so the server can
		// bind that port.
		final ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();

		server = new Server();
		host = new HostWrapper();
		host.setName("localhost");
		host.setAppBase("webapps");
		// Automatic and live deployment are off, so applications come only from the tests' own
		// calls.
		host.setAutoDeploy(false);
		host.setLiveDeploy(false);
		server.addChild(host);
		// The default deployer is named by the host's name set above.
		server.setDefaultDeployer("localhost");
		server.setHttpPort(port);
		server.startService();
	}

	@After
	public void stopContainer() throws Exception {
		server.stopService();
	}

	@Test
	public void deploysUnpackedOrExpandedWarAndRemovesIt() throws Exception {
		assertEquals(host, server.getDefaultVirtualHost());

		// an EAR module the application deployer has unpacked into "store-web"
		final File ear = tmp.newFolder("ear");
		// The war's own page reads "hello store" and the unpacked directory's page reads "unpacked
		// store", so the text served shows which of the two was used.
		final File storeWar = war(new File(ear, "store.war"), "store", "");
		final File unpacked = new File(ear, "store-web");
		write(new File(unpacked, "WEB-INF/web.xml"), WEB_XML + "</web-app>\n");
		write(new File(unpacked, "hello.html"), "unpacked store");
		// A non-null result means the context was deployed.
		assertNotNull(host.deploy("/store", storeWar.toURI().toURL(), getClass().getClassLoader()));
		assertEquals(unpacked.getAbsolutePath(), host.findApp("/store").getLocalPath());
		assertEquals("unpacked store", get("/store/hello.html"));

		// a plain war is expanded into appBase
		final File shopWar = war(new File(tmp.newFolder("wars"), "shop.war"), "shop", "");
		assertNotNull(host.deploy("/shop", shopWar.toURI().toURL(), getClass().getClassLoader()));
		// appBase is relative, so the war is expanded under web.home/webapps/shop.
		assertTrue(new File(System.getProperty("web.home"), "webapps/shop/hello.html").isFile());
		assertEquals("hello shop", get("/shop/hello.html"));

		// a context declared in services.xml (an <Application> under the host) is configured too
		final File console = tmp.newFolder("console");
		write(new File(console, "WEB-INF/web.xml"), WEB_XML + "</web-app>\n");
		write(new File(console, "hello.html"), "console");
		final AppWrapper app = new AppWrapper();
		app.setName("/console");
		app.setDocBase(console.getAbsolutePath());
		// The cast selects the addChild(ManageableBean) overload.
		host.addChild((ManageableBean) app);
		assertEquals("console", get("/console/hello.html"));

		// Removal is by context path, and afterwards findApp returns null.
		host.remove("/shop");
		assertNull(host.findApp("/shop"));
	}

	@Test
	public void postInstallReplacesMappedResourceRefByDataSourceRef() throws Exception {
		// The war declares resource-ref jdbc/X of type DataSource, which postInstall then
		// replaces.
		final File warFile = war(new File(tmp.newFolder("wars"), "shop.war"), "shop",
				"<resource-ref><res-ref-name>jdbc/X</res-ref-name>"
						+ "<res-type>javax.sql.DataSource</res-type><res-auth>Container</res-auth>"
						+ "</resource-ref>");
		host.deploy("/shop", warFile.toURI().toURL(), getClass().getClassLoader());
		final ResourceRefMetaData ref = new ResourceRefMetaData();
		ref.setName("jdbc/X");
		ref.setRefName("jdbc/X");
		ref.setType("javax.sql.DataSource");
		ref.setPrincipal_name("scott");
		ref.setPrincipal_password("tiger");
		final WebMetaData webData = new WebMetaData(null);
		// The mapping is keyed by the res-ref-name used in web.xml.
		webData.addResRefMapping("jdbc/X", ref);
		host.postInstall("/shop", webData);

		final StandardContext con = (StandardContext) host.findDeployedApp("/shop");
		final ClassLoader old = Thread.currentThread().getContextClassLoader();
		Object bound = null;
		try {
			// ContextBindings.getClassLoader finds the naming context bound to the thread's
			// context class loader, so the webapp's loader is swapped in and the old one is
			// restored in finally.
			Thread.currentThread().setContextClassLoader(con.getLoader().getClassLoader());
			final NamingEnumeration e = ContextBindings.getClassLoader().listBindings("comp/env/jdbc");
			while (e.hasMore()) {
				final Binding b = (Binding) e.next();
				if (b.getName().equals("X"))
					bound = b.getObject();
			}
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
		// String.valueOf(bound) puts the bound object, or "null" when X was not found, into the
		// failure message.
		assertTrue(String.valueOf(bound), bound instanceof DataSourceRef);
		final DataSourceRef dsr = (DataSourceRef) bound;
		assertEquals(DataSourceFactory.class.getName(), dsr.getFactoryClassName());
		assertEquals("javax.sql.DataSource", dsr.getClassName());
		// The fields are read directly, since the test shares their package.
		assertEquals("jdbc/X", dsr.m_jndiName);
		assertEquals("scott", dsr.m_defaultUser);
		assertEquals("tiger", dsr.m_defaultPass);
	}

	private String get(final String path) throws Exception {
		final InputStream in = new URL("http://127.0.0.1:" + port + path).openStream();
		final StringBuffer sb = new StringBuffer();
		// Each byte is appended as one char, which keeps the ASCII test pages intact.
		for (int c; (c = in.read()) != -1;)
			sb.append((char) c);
		in.close();
		return sb.toString();
	}

	/**
	 * Builds a war holding web.xml (the prolog, the given body and the closing tag) and
	 * hello.html; for example, text "shop" gives the page "hello shop".
	 */
	private static File war(final File file, final String text, final String webXmlBody) throws Exception {
		final JarOutputStream jar = new JarOutputStream(new FileOutputStream(file));
		jar.putNextEntry(new JarEntry("WEB-INF/web.xml"));
		jar.write((WEB_XML + webXmlBody + "</web-app>\n").getBytes("UTF-8"));
		jar.putNextEntry(new JarEntry("hello.html"));
		jar.write(("hello " + text).getBytes("UTF-8"));
		jar.close();
		return file;
	}

	private static void write(final File file, final String text) throws Exception {
		// Creates missing parent directories, such as WEB-INF, before writing.
		file.getParentFile().mkdirs();
		final OutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
