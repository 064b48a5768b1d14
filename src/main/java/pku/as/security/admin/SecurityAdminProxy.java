/*
 * Runs the security admin as a remote object: a lazily created singleton whose start takes an IIOP
 * acceptor, listens on port 2021 with itself as the acceptor's upper layer, and binds the
 * acceptor's reference under the JNDI name. The acceptor hands each request to invoked, which lets
 * the skeleton decode it and then calls the same-named SecurityAdmin method on the
 * SecurityAdminImpl singleton, leaving the result or exception in the message. Start and stop are
 * synchronized and share the m_started flag.
 */
package pku.as.security.admin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import pku.as.communication.Acceptor;
import pku.as.communication.ServiceProviderFactory;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.communication.proxy.BaseSkeleton;
import pku.as.logger.Log;

/**
 * Serves the security admin over IIOP (SecurityAdminStub on the client side) and binds its
 * reference at java:comp/env/cos/SecurityAdmin.
 */
public class SecurityAdminProxy implements Upper {
	private static SecurityAdminProxy m_proxy = null;
	/**
	 * Passed to getRemoteReference both as a string and as its bytes.
	 */
	private static String N_ADMIN = SecurityAdmin.class.getName();
	/**
	 * Set only after start gets through without an exception, so a failed start can be tried
	 * again.
	 */
	private boolean m_started = false;
	private int PORT = 2021;
	private String JNDI_NAME = "java:comp/env/cos/SecurityAdmin";
	private Acceptor m_act = null;
	private BaseSkeleton m_skeleton = null;
	private Log m_logger = new Log("Security-AdminProxy");

	/**
	 * If the skeleton class cannot be loaded, m_skeleton stays null and only the error is logged.
	 */
	private SecurityAdminProxy() {
		try {
			m_skeleton = (BaseSkeleton) Class.forName("pku.as.security.admin.SecurityAdminSkeleton").newInstance();
		} catch (Exception e) {
			m_logger.error("Failed to get skeleton " + e.toString());
		}
	}

	public static synchronized SecurityAdminProxy getInstance() {
		if (m_proxy == null)
			m_proxy = new SecurityAdminProxy();
		return m_proxy;
	}

	/**
	 * start the acceptor and bind the reference
	 */
	public synchronized void start() {
		if (m_started)
			return;
		try {
			m_act = ServiceProviderFactory.getServiceProvider("iiop").getAcceptor();
			m_act.setPort(PORT);
			m_act.setUpper(this);
			m_act.start();
			// The reference comes from the started acceptor, so binding has to follow
			// m_act.start().
			bindDirectly(new InitialContext(), JNDI_NAME, m_act.getRemoteReference(N_ADMIN, N_ADMIN.getBytes()));
			m_logger.debug("SecurityAdminProxy listening at port: " + PORT);
		} catch (Exception e) {
			m_logger.error("ERROR in start(): " + e.toString());
			return;
		}
		m_started = true;
	}

	/**
	 * release the acceptor; start() opens it again
	 */
	public synchronized void stop() {
		if (m_act != null)
			m_act.release();
		// Only the flag is reset; the next start takes a new acceptor from the factory.
		m_started = false;
	}

	/**
	 * Invoked by the acceptor: the call goes to the SecurityAdminImpl method of the same name
	 * and parameter types.
	 */
	public void invoked(cspiMsg msg) {
		try {
			m_skeleton.unmarshalMethod(msg);
			// The lookup is on the SecurityAdmin interface, so only its methods can be reached;
			// for example, "deleteUser__java_lang_String" arrives here as deleteUser with one
			// String parameter.
			Method t_m = SecurityAdmin.class.getMethod(msg.m_methodName, msg.m_paramTypes);
			msg.m_returnValue = t_m.invoke(SecurityAdminImpl.getInstance(), msg.m_args);
			// Replaces the void that the skeleton set with the reflected method's real return
			// type.
			msg.m_returnType = t_m.getReturnType();
		} catch (InvocationTargetException e) {
			// Unwrapped, so the caller gets the implementation's own exception rather than the
			// reflection wrapper.
			m_logger.info(msg.m_methodName + ": " + e.getTargetException().toString());
			msg.exception(e.getTargetException());
		} catch (Exception e) {
			m_logger.error(e.toString());
			msg.exception(e);
		}
	}

	/**
	 * A name starting with "java:" is resolved from ctx with the prefix removed; any other name is
	 * resolved under comp/env. Each segment before the last is created as a subcontext or, if
	 * creation throws, looked up. For example, "java:comp/env/cos/SecurityAdmin" walks comp, env
	 * and cos, then rebinds SecurityAdmin, replacing any earlier binding.
	 */
	private void bindDirectly(Context ctx, String p_name, Object o_obj) throws NamingException {
		Context currentCtx = ctx;
		String prefix = "java:";
		if (p_name.startsWith(prefix)) {
			p_name = p_name.substring(prefix.length());
		} else {
			currentCtx = (Context) ctx.lookup("comp/env");
		}
		String name = null;
		int pos = p_name.lastIndexOf("/");
		if (pos == -1) {
			name = p_name;
		} else {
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
		currentCtx.rebind(name, o_obj);
	}
}
