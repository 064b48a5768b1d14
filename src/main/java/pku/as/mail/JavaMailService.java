/*
 * Builds a JavaMail Session from the properties gathered by addProperties, plus an authenticator
 * when a user is set, and binds it into JNDI when the service starts; stopping unbinds the same
 * name. A name starting with "java:" is bound from the root context with the prefix stripped, and
 * any other name under comp/env. Missing intermediate contexts are created on the way. Setters
 * have to run before start, since startService reads the fields only then.
 */
package pku.as.mail;

import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import pku.as.kernel.ServiceBase;

/**
 * JavaMail service: binds a javax.mail.Session, built from the nested
 * &lt;Properties&gt; of services.xml and the user and password, at JNDIName.
 */
public class JavaMailService extends ServiceBase implements JavaMailServiceMBean {

	private String user = null;

	private String password = null;

	private String jndiName = "mail/Session";

	private Properties properties = new Properties();

	public String getServiceName() {
		return "JavaMailService";
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getJNDIName() {
		return jndiName;
	}

	public void setJNDIName(String jndiName) {
		this.jndiName = jndiName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Called by the kernel's digester for a nested &lt;Properties Name="..."&gt;:
	 * its entries become the session's properties.
	 */
	public void addProperties(Object props, String name) {
		// When several nested Properties elements share a key, the last one added wins; an
		// argument that is not a Properties throws ClassCastException.
		properties.putAll((Properties) props);
	}

	protected void startService() throws Exception {
		Authenticator auth = null;
		// Without a non-empty user the session gets a null authenticator; with a user, the
		// password is passed on as it stands, even if null.
		if (user != null && user.length() > 0) {
			final PasswordAuthentication pa = new PasswordAuthentication(user, password);
			auth = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return pa;
				}
			};
		}
		Session session = Session.getInstance(properties, auth);
		bindDirectly(new InitialContext(), jndiName, session);
		logger.info("Mail session bound at " + jndiName);
	}

	protected void stopService() throws Exception {
		Context ctx = new InitialContext();
		// Mirrors the two cases of bindDirectly; any intermediate contexts created at start stay
		// in place.
		if (jndiName.startsWith("java:"))
			ctx.unbind(jndiName);
		else
			((Context) ctx.lookup("comp/env")).unbind(jndiName);
	}

	/**
	 * Binds o_obj under p_name and creates any intermediate contexts: a "java:" name from the
	 * root, any other under comp/env.
	 */
	private void bindDirectly(Context ctx, String p_name, Object o_obj) throws NamingException {
		Context currentCtx = ctx;
		String prefix = "java:";
		if (p_name.startsWith(prefix))
			p_name = p_name.substring(prefix.length());
		else
			currentCtx = (Context) ctx.lookup("comp/env");

		String name = p_name;
		// Example: "mail/Session" under comp/env gives the name "Session", and the loop walks the
		// single token "mail" before the rebind.
		int pos = p_name.lastIndexOf("/");
		if (pos != -1) {
			name = p_name.substring(pos + 1);
			StringTokenizer tokenizer = new StringTokenizer(p_name.substring(0, pos), "/");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				try {
					currentCtx = currentCtx.createSubcontext(token);
				} catch (NamingException e) {
					currentCtx = (Context) currentCtx.lookup(token);
				}
			}
		}
		// rebind replaces anything already bound under the name, so starting again does not fail
		// on an earlier session.
		currentCtx.rebind(name, o_obj);
	}
}
