package pku.as.management.mejb;

import java.io.Serializable;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Holds a management EJB for a console session (kept in the HttpSession).
 */
public class MEJBClient implements Serializable {
	private static final long serialVersionUID = 5512807338542937357L;

	/**
	 * A java:comp/env name, so the lookup resolves only in a component that declares this
	 * reference.
	 */
	public static final String MEJB_JNDI_NAME = "java:comp/env/mgmt/MEJB";

	private Management m_mejb;

	private MEJBClient(Management mejb) {
		m_mejb = mejb;
	}

	/**
	 * looks up the management EJB's home and creates one
	 */
	public static MEJBClient createMEJBClient() throws Exception {
		InitialContext ctx = new InitialContext();
		// narrow turns the looked-up remote home stub into a ManagementHome.
		ManagementHome home = (ManagementHome) PortableRemoteObject.narrow(ctx.lookup(MEJB_JNDI_NAME),
				ManagementHome.class);
		// Each client gets its own newly created session.
		return new MEJBClient(home.create());
	}

	public Management getMEJB() {
		return m_mejb;
	}
}
