/*
 * Session bean that reports the caller's principal name and inserts a named row into remote_client
 * through the pooled data source.
 */
package guarded;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class GuardedBean implements SessionBean {
	SessionContext ctx;

	public String whoAmI() {
		// The principal belongs to the current call, not to the bean instance, so successive calls
		// can return different names.
		return ctx.getCallerPrincipal().getName();
	}

	public void insert(String name) {
		try {
			DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/pkuas");
			Connection c = ds.getConnection();
			try {
				PreparedStatement ps = c.prepareStatement("INSERT INTO remote_client (name) VALUES (?)");
				ps.setString(1, name);
				ps.executeUpdate();
			} finally {
				// Closed in finally so the pooled connection is returned even when the insert
				// fails.
				c.close();
			}
		} catch (Exception e) {
			// Lookup, connection and SQL failures all become a system exception, and the container
			// then rolls back the caller's transaction.
			throw new EJBException(e);
		}
	}

	public void setSessionContext(SessionContext ctx) {
		this.ctx = ctx;
	}

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
