package pku.as.test.hello;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Bean class of the Hello sample, a stateless session bean; HelloHome.create maps to ejbCreate.
 */
public class HelloBean implements SessionBean {
	private static final long serialVersionUID = 1L;

	private SessionContext m_ctx;

	public HelloBean() {
	}

	public void ejbCreate() {
	}

	/**
	 * Concatenates as given: a null name gives "Hello, null!".
	 */
	public String say(String name) {
		return "Hello, " + name + "!";
	}

	public void setSessionContext(SessionContext ctx) {
		m_ctx = ctx;
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
