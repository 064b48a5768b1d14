/*
 * Session bean that writes named rows into bean_jobs through the pooled data source and sends text
 * messages to a JMS queue. The static insert does the JDBC work, and RecorderBean calls it
 * directly. The instance insert wraps that call, turning any checked failure into an EJBException.
 * It marks the caller's transaction for rollback only when asked. fail reuses the instance insert
 * and then throws. The context saved by setSessionContext is what insert uses to request the
 * rollback.
 */
package jobs;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/** Inserts a row through the pool in the call's transaction; sends a text to the default queue. */
public class JobsBean implements SessionBean {
	SessionContext ctx;

	/**
	 * Static and package-visible so RecorderBean can call it without a bean instance; the finally
	 * block returns the connection to the pool even when the update throws.
	 */
	static void insert(String name) throws Exception {
		DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/pkuas");
		Connection c = ds.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement("INSERT INTO bean_jobs (name) VALUES (?)");
			ps.setString(1, name);
			ps.executeUpdate();
		} finally {
			c.close();
		}
	}

	public void insert(String name, boolean rollback) {
		try {
			insert(name);
		} catch (Exception e) {
			throw new EJBException(e);
		}
		// Marked only after the insert succeeds, so the row exists within the transaction until
		// the container undoes it at completion.
		if (rollback)
			ctx.setRollbackOnly();
	}

	/** A system exception after the insert: the container rolls the row back. */
	public void fail(String name) {
		insert(name, false);
		throw new EJBException(name);
	}

	public void send(String text) {
		try {
			InitialContext ic = new InitialContext();
			QueueConnectionFactory qcf = (QueueConnectionFactory) ic.lookup("java:comp/env/jms/QueueConnectionFactory");
			Queue queue = (Queue) ic.lookup("java:comp/env/jms/queue");
			QueueConnection qc = qcf.createQueueConnection();
			QueueSession qs = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			qs.createSender(queue).send(qs.createTextMessage(text));
			qs.close();
			qc.close();
		} catch (Exception e) {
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
