package pku.as.web.tomcat4;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.deploy.ContextEjb;
import org.apache.catalina.deploy.ContextLocalEjb;
import org.apache.catalina.deploy.ContextResource;
import org.apache.catalina.logger.FileLogger;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.ExpandWar;
import org.apache.catalina.startup.HostConfig;
import org.apache.naming.ContextAccessController;
import org.apache.naming.ContextBindings;

import pku.as.kernel.mbean.ManageableBean;
import pku.as.logger.Log;
import pku.as.metadata.ResourceRefMetaData;
import pku.as.metadata.WebMetaData;
import pku.as.web.VirtualApp;
import pku.as.web.VirtualHost;

/**
 * A HostWrapper class. Extends Catalina's StandardHost to fit the desired APIs
 * for VirtualHost.
 * 
 */
public class HostWrapper extends StandardHost implements VirtualHost,
		HostWrapperMBean {

	/**
	 * Stays null until setName runs. addChild and the lifecycle wrappers log through it, so a name
	 * must be set first.
	 */
	protected Log logger = null;

	/**
	 * Default constructer. Adds a HostConfig listener to this HostWrapper, and
	 * the Context class used will be AppWrapper.
	 */
	public HostWrapper() {
		final HostConfig config = new HostConfig();
		super.addLifecycleListener(config);
		// Contexts that catalina creates for this host must be AppWrapper; findApp only returns
		// VirtualApp instances.
		super.setContextClass("pku.as.web.tomcat4.AppWrapper");
	}

	/**
	 * Sets a name for this HostContainer, also creates a logger for this
	 * Container, as well as a FileLogger.
	 */
	@Override
	public void setName(final String name) {
		super.setName(name);
		logger = new Log(name);
		final FileLogger fl = new FileLogger();
		// If the pkuas.log property is unset, the directory is null and FileLogger uses its own
		// default.
		fl.setDirectory(System.getProperty("pkuas.log"));
		fl.setPrefix(name + "_log.");
		fl.setSuffix(".log");
		fl.setTimestamp(true);
		super.setLogger(fl);
		// The work directory is <pkuas.repository>/work/<name>, so each host gets its own
		// directory.
		super.setWorkDir(System.getProperty("pkuas.repository") + File.separator
				+ "work" + File.separator + name);
	}

	public String getBeanName() {
		return super.getName();
	}

	/**
	 * Only an AppWrapper is accepted. Any other type is logged and dropped without an exception.
	 */
	public void addChild(final ManageableBean child)
			throws IllegalArgumentException {
		if (!(child instanceof AppWrapper)) {
			logger.error("Trying to bind wrong type of Application.Check your service configuration file.");
			return;
		}
		final AppWrapper app = (AppWrapper) child;
		// A context made from services.xml has no ContextConfig; without one it never reads its
		// web.xml and its start fails.
		if (app.findLifecycleListeners().length == 0) {
			app.addLifecycleListener(new ContextConfig());
		}
		super.addChild(app);
	}

	public final String[] getAllApps() {
		final Container[] children = super.findChildren();
		final String appNames[] = new String[children.length];
		for (int i = 0; i < children.length; i++) {
			appNames[i] = children[i].getName();
		}
		return appNames;
	}

	/**
	 * Returns null both when no context is deployed at the path and when the context found is not
	 * a VirtualApp.
	 */
	public final VirtualApp findApp(final String contextPath) {
		final Context con = super.findDeployedApp(contextPath);
		if ((con != null) && (con instanceof VirtualApp)) {
			return (VirtualApp) con;
		}
		return null;
	}

	/**
	 * Returns null when docBase does not exist. Otherwise it builds a context of getContextClass()
	 * with a getConfigClass() listener, whose classes are loaded after parent, adds it to this host
	 * (which starts it when the host runs) and returns it.
	 */
	public VirtualApp deploy(final String contextPath, final String docBase,
			final ClassLoader parent) throws IOException {
		final File baseDir = new File(docBase);
		if (!baseDir.exists())
			return null;
		final Context context;
		try {
			context = (Context) Class.forName(getContextClass()).newInstance();
			context.setPath(contextPath);
			context.setDocBase(baseDir.getAbsolutePath());
			// servlets see the EAR's EJB classes through the application's loader
			context.setParentClassLoader(parent);
			((Lifecycle) context).addLifecycleListener((LifecycleListener) Class
					.forName(getConfigClass()).newInstance());
		} catch (final Exception e) {
			throw new IOException("Cannot create context " + contextPath + ": " + e);
		}
		super.addChild(context);
		return this.findApp(contextPath);
	}

	public VirtualApp deploy(final String contextPath, final URL war,
			final ClassLoader parent) throws IOException {
		// The application deployer has already unpacked "x.war" into "x-web" beside it; that
		// directory is deployed. Any other WAR is expanded into appBase first.
		final String warPath = war.getPath();
		final File unpacked = new File(URLDecoder.decode(warPath.substring(0,
				warPath.length() - 4), "UTF-8") + "-web");
		if (unpacked.isDirectory()) {
			return this.deploy(contextPath, unpacked.getPath(), parent);
		}
		final String expanded = ExpandWar.expand(this, new URL("jar:" + war + "!/"));
		return this.deploy(contextPath, expanded, parent);
	}

	/**
	 * ejbLink has the form "<module path>#<ejb name>". getEjbName2Jndi (getEjbName2LocalJndi for a
	 * local ref) is keyed by the plain ejb name, so the module path is not needed. The home
	 * found at that JNDI name replaces the reference catalina bound at comp/env/<ejbRef>.
	 */
	private void rebindEjb(final WebMetaData webMetaData,
			final javax.naming.Context namingContext, final String ejbRef,
			final String ejbLink, final boolean local) {
		final String ejbName = ejbLink.substring(ejbLink.indexOf("#") + 1);
		final String jndi = (String) (local ? webMetaData.getAppInfo()
				.getEjbName2LocalJndi() : webMetaData.getAppInfo()
				.getEjbName2Jndi()).get(ejbName);
		if (jndi == null) {
			logger.error("No EJB " + ejbName + " for the reference " + ejbRef);
			return;
		}
		try {
			final Object home = new InitialContext().lookup(jndi);
			namingContext.rebind("comp/env/" + ejbRef, home);
		} catch (final NamingException e) {
			logger.error("Cannot bind the EJB reference " + ejbRef, e);
		}
	}

	/**
	 * Runs after install. It fills in EJB links that carry '#' and replaces each mapped resource
	 * ref with a DataSourceRef. Contexts that are not StandardContext are left untouched.
	 */
	public void postInstall(final String contextPath,
			final WebMetaData webMetaData) {
		final Context acon = super.findDeployedApp(contextPath);
		if (acon instanceof StandardContext) {
			final StandardContext con = (StandardContext) acon;

			// Get the naming context, which catalina binds to the context's class loader
			final Thread thread = Thread.currentThread();
			final ClassLoader oldLoader = thread.getContextClassLoader();
			final javax.naming.Context namingContext;
			try {
				thread.setContextClassLoader(con.getLoader().getClassLoader());
				namingContext = ContextBindings.getClassLoader();
			} catch (final NamingException e) {
				logger.error("No naming context for " + contextPath, e);
				return;
			} finally {
				thread.setContextClassLoader(oldLoader);
			}
			final String namingContextName = getNamingContextName(con);
			// The naming context is read-only by default. It is opened for writing here and closed
			// again below, so every bind or rebind in between must come before setReadOnly.
			ContextAccessController.setWritable(namingContextName, con);
			
			final ContextEjb[] ejbs = con.getNamingResources().findEjbs();
			for (int i = 0; i < ejbs.length; i++) {
				final String ejbLink = ejbs[i].getLink();
				if (ejbLink != null && ejbLink.indexOf("#") != -1) {
					rebindEjb(webMetaData, namingContext, ejbs[i].getName(),
							ejbLink, false);
				}
			}

			final ContextLocalEjb[] localEjbs = con.getNamingResources()
					.findLocalEjbs();
			for (int i = 0; i < localEjbs.length; i++) {
				final String ejbLink = localEjbs[i].getLink();
				if (ejbLink != null && ejbLink.indexOf("#") != -1) {
					rebindEjb(webMetaData, namingContext, localEjbs[i]
							.getName(), ejbLink, true);
				}
			}

			@SuppressWarnings("unchecked")
			final Iterator refs = webMetaData.getResRefMapping().values()
					.iterator();
			while (refs.hasNext()) {
				final ResourceRefMetaData ref = (ResourceRefMetaData) refs
						.next();
				try {
					final ContextResource res = con.getNamingResources()
							.findResource(ref.getRefName());
					// Only resource refs that web.xml declares are replaced. The type,
					// description, scope and auth are carried over, DataSourceFactory resolves
					// the ref, and the JNDI name and principal credentials come from the metadata.
					if (res != null) {
						final DataSourceRef dsr = new DataSourceRef(res
								.getType(), res.getDescription(), res.getScope(),
								res.getAuth(),
								"pku.as.web.tomcat4.DataSourceFactory", null, ref
										.getRefName(), ref.getName(), ref
										.getPrincipalName(), ref
										.getPrincipalPassword());
						namingContext.rebind("comp/env/" + ref.getRefName(),
								dsr);
					}
				} catch (final NamingException e) {
					// A failed ref is logged, and the loop moves on to the remaining refs.
					logger.error(e);
				}
			}
			ContextAccessController.setReadOnly(namingContextName);
		}
	}

	/**
	 * The name catalina registers the context's naming context under, e.g.
	 * "/PKUASWebContainer/localhost/shop". StandardContext keeps it private.
	 */
	private String getNamingContextName(final StandardContext con) {
		try {
			final Method method = StandardContext.class.getDeclaredMethod(
					"getNamingContextName", new Class[0]);
			method.setAccessible(true);
			return (String) method.invoke(con, new Object[0]);
		} catch (final Exception e) {
			throw new IllegalStateException("Cannot name the naming context of "
					+ con.getPath() + ": " + e);
		}
	}

	/**
	 * catalina reports an unknown context path with IllegalArgumentException. The three wrappers
	 * below log it instead of throwing.
	 */
	@Override
	public void stop(final String contextPath) throws IOException {
		try {
			super.stop(contextPath);
		} catch (final IllegalArgumentException e) {
			logger.error("Trying to stop non-existant context: " + contextPath);
		}
	}

	public void start(final String contextPath) throws IOException {
		try {
			super.start(contextPath);
		} catch (final IllegalArgumentException e) {
			logger.error("Trying to start non-existant context: " + contextPath);
		}
	}

	public void remove(final String contextPath) throws IOException {
		try {
			super.remove(contextPath);
		} catch (final IllegalArgumentException e) {
			logger.error("Trying to remove non-existant context: "
					+ contextPath);
		}
	}
}
