package pku.as.message.admin;

import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.Session;

import pku.as.logger.Log;
import pku.as.utility.ThreadExecutorFactory;

/**
* A hand drawn ServerSession implementation.
* return a session matched with the Connection
* and set it a MessageListener first.
* also, it can be reused by ServerSessionPool.
*/

public class ASServerSession implements ServerSession, Runnable {
    private Session session;
    private ASServerSessionPool serversessionpool;
	private ClassLoader cl = null;
	private Log m_logger = Log.getLogger(this.getClass());

    public ASServerSession(ClassLoader cl, Session session, ASServerSessionPool pool) {
		this.cl = cl;
		this.session = session;
		serversessionpool = pool;
    }


	/**
	 * Runs the session's delivered messages under the application's class loader. The object then
	 * goes back to the pool so it can be reused.
	 */
	public void run() {
		Thread current = Thread.currentThread();
		ClassLoader previous = current.getContextClassLoader();
		if (cl != null) {
			current.setContextClassLoader(cl);
		}
		try {
			session.run();
		} finally {
			current.setContextClassLoader(previous);
		}
		serversessionpool.toThePool(this);
	}

	public Session getSession() throws JMSException {
		return session;
	}

    public void start() {
		m_logger.debug("ASServerSession start()");
	    // Delivery takes place on the shared executor, not on the caller's thread.
	    ThreadExecutorFactory.getDefaultExecutor().execute(this);
    }
}
