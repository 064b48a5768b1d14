package pku.as.web.tomcat4;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.RefAddr;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.deploy.ContextEjb;
import org.apache.catalina.deploy.ContextLocalEjb;
import org.apache.catalina.logger.FileLogger;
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
		super.addChild((AppWrapper) child);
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
	 * Returns null when docBase does not exist or cannot be turned into a URL. Otherwise it
	 * returns the context that install registered at contextPath.
	 */
	public VirtualApp deploy(final String contextPath, final String docBase,
			final ClassLoader parent) throws IOException {
		final File baseDir = new File(docBase);
		if (!baseDir.exists())
			return null;
		try {
			super.install(contextPath, baseDir.toURI().toURL(), parent);
		} catch (final MalformedURLException e) {
			return null;
		}
		return this.findApp(contextPath);
	}

	public VirtualApp deploy(final String contextPath, final URL war,
			final ClassLoader parent) throws IOException {
		// The WAR is expanded first, and then the resulting directory is deployed.
		final String expanded = ExpandWar.expand(war);
		return this.deploy(contextPath, expanded, parent);
	}

	/**
	 * ejbLink has the form "<module path>#<ejb name>". The module path is resolved against the web
	 * module directory, then rewritten relative to the application root, so it can key
	 * getEjbName2Jndi. For example, the link "../ejb.jar#Foo" under app /a and module web gives
	 * "/ejb.jar#Foo". Links whose module file does not exist are skipped.
	 */
	private void rebindEjb(final WebMetaData webMetaData, final String ejbRef,
			final String ejbLink) {
		String relModName = "";
		final File tmpFile = new File(webMetaData.getAppInfo().getAppPath()
				+ File.separator + webMetaData.getWebURI() + File.separator
				+ ejbLink.substring(0, ejbLink.indexOf("#")));
		if (tmpFile.exists()) {
			try {
				// If canonicalising fails, relModName stays "", and the key becomes "#<ejb name>".
				relModName = tmpFile.getCanonicalPath().substring(
						webMetaData.getAppInfo().getAppPath().length());
			} catch (final IOException e) {
			}
			// Windows separators are turned into '/' so the key matches entries written with
			// forward slashes.
			while (relModName.indexOf("\\") != -1) {
				relModName = relModName.replace('\\', '/');
			}
			final String absPath = relModName
					+ "#"
					+ ejbLink
							.substring(ejbLink.indexOf("#") + 1);
			final String jndi = (String) webMetaData.getAppInfo()
					.getEjbName2Jndi().get(absPath);
			javax.naming.Context ctx = null;
			try {
				ctx = new InitialContext();
			} catch (final NamingException e) {
				e.printStackTrace();
				return;
			}
			// Binds only when ejbRef is not already resolvable, so an existing binding is never
			// overwritten.
			try {
				ctx.lookup(ejbRef);
			} catch (final NamingException e) {
				try {
					final Object obj = ctx.lookup(jndi);
					ctx.bind(ejbRef, obj);
				} catch (final NamingException e1) {
					e1.printStackTrace();
				}
			}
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

			// Get the naming context
			final javax.naming.Context namingContext = ContextBindings
					.getContext(con);
			// The naming context is read-only by default. It is opened for writing here and closed
			// again below, so every bind or rebind in between must come before setReadOnly.
			ContextAccessController.setWritable(con.getNamingContextName(), con);
			
			final ContextEjb[] ejbs = con.getNamingResources().findEjbs();
			for (int i = 0; i < ejbs.length; i++) {
				final String ejbLink = ejbs[i].getLink();
				if (ejbLink != null && ejbLink.indexOf("#") != -1) {
					rebindEjb(webMetaData, ejbs[i].getName(), ejbLink);
				}
			}

			final ContextLocalEjb[] localEjbs = con.getNamingResources()
					.findLocalEjbs();
			for (int i = 0; i < localEjbs.length; i++) {
				final String ejbLink = localEjbs[i].getLink();
				if (ejbLink != null && ejbLink.indexOf("#") != -1) {
					rebindEjb(webMetaData, localEjbs[i].getName(), ejbLink);
				}
			}

			@SuppressWarnings("unchecked")
			final Iterator refs = webMetaData.getResRefMapping().values()
					.iterator();
			while (refs.hasNext()) {
				final ResourceRefMetaData ref = (ResourceRefMetaData) refs
						.next();
				try {
					final Object obj = namingContext.lookup("comp/env/"
							+ ref.getRefName());
					// Only catalina ResourceRefs are replaced. The type, description, scope, auth
					// and factory are carried over, and the JNDI name and principal credentials
					// from the metadata are added.
					if (obj instanceof org.apache.naming.ResourceRef) {
						final org.apache.naming.ResourceRef objRef = (org.apache.naming.ResourceRef) obj;
						final String resourceClass = objRef.getClassName();
						String description = null, scope = null, auth = null;
						RefAddr ra = objRef.get("description");
						if (ra != null) {
							description = (String) ra.getContent();
						}
						ra = objRef.get("scope");
						if (ra != null) {
							scope = (String) ra.getContent();
						}
						ra = objRef.get("auth");
						if (ra != null) {
							auth = (String) ra.getContent();
						}
						final DataSourceRef dsr = new DataSourceRef(
								resourceClass, description, scope, auth, objRef
										.getFactoryClassName(), objRef
										.getFactoryClassLocation(), ref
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
			ContextAccessController.setReadOnly(con.getNamingContextName());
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
