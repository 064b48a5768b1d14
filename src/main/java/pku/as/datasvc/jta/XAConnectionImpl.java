package pku.as.datasvc.jta;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * XAConnection over one physical JDBC connection. getConnection hands out handles; closing a
 * handle tells the listeners (the pool) with connectionClosed, whose event source is this
 * XAConnection. Only close() here closes the physical connection.
 */
public class XAConnectionImpl implements XAConnection {

	private Connection physical;
	private XAResourceImpl xares;
	/**
	 * Guarded by synchronizing on the list itself. fireEvent copies the list under that lock, so a
	 * listener may add or remove listeners during its callback.
	 */
	private List listeners = new ArrayList();
	private List statementListeners = new ArrayList();

	public XAConnectionImpl(Connection physical) {
		this.physical = physical;
		// One XAResource per XAConnection, bound to the same physical connection and shared by all
		// handles.
		this.xares = new XAResourceImpl(physical);
	}

	public XAResource getXAResource() throws SQLException {
		checkOpen();
		return xares;
	}

	/**
	 * Returns a new handle. Earlier handles stay usable: the pool takes one to probe the
	 * connection and hands out another one to the caller.
	 */
	public Connection getConnection() throws SQLException {
		checkOpen();
		// Each call gets its own Handle, so every handle has its own closed flag.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class[] { Connection.class }, new Handle());
	}

	public void close() throws SQLException {
		if (physical == null)
			return;
		try {
			physical.close();
		} finally {
			// Cleared in finally, so the XAConnection counts as closed even if the driver's close
			// throws.
			physical = null;
		}
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void addStatementEventListener(StatementEventListener listener) {
		synchronized (statementListeners) {
			statementListeners.add(listener);
		}
	}

	public void removeStatementEventListener(StatementEventListener listener) {
		synchronized (statementListeners) {
			statementListeners.remove(listener);
		}
	}

	private void checkOpen() throws SQLException {
		if (physical == null)
			throw new SQLException("XAConnection is closed");
	}

	/**
	 * error != null: connectionErrorOccurred, else connectionClosed.
	 */
	private void fireEvent(SQLException error) {
		Object[] ls;
		synchronized (listeners) {
			ls = listeners.toArray();
		}
		ConnectionEvent event = error == null ? new ConnectionEvent(this)
				: new ConnectionEvent(this, error);
		for (int i = 0; i < ls.length; i++) {
			ConnectionEventListener l = (ConnectionEventListener) ls[i];
			if (error == null)
				l.connectionClosed(event);
			else
				l.connectionErrorOccurred(event);
		}
	}

	/**
	 * One logical connection handle. Calls go to the physical connection until the handle is
	 * closed; close() only releases the handle. A failure that leaves the physical connection
	 * closed is reported as a connection error and ends the handle.
	 */
	private class Handle implements InvocationHandler {
		private boolean closed = false;

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			// equals and hashCode use proxy identity, so two handles over the same physical
			// connection are never equal.
			if (name.equals("equals") && args != null && args.length == 1)
				return Boolean.valueOf(proxy == args[0]);
			if (name.equals("hashCode") && args == null)
				return new Integer(System.identityHashCode(proxy));
			if (name.equals("toString") && args == null)
				return "Handle[" + physical + "]" + (closed ? " closed" : "");
			// Only the first close fires connectionClosed; later calls do nothing.
			if (name.equals("close") && args == null) {
				if (!closed) {
					closed = true;
					fireEvent(null);
				}
				return null;
			}
			if (name.equals("isClosed") && args == null)
				return Boolean.valueOf(closed || physical == null || physical.isClosed());

			if (closed || physical == null)
				throw new SQLException("Connection handle is closed");
			// A local copy, so a concurrent close() that nulls the field cannot affect the call in
			// progress.
			Connection conn = physical;
			try {
				return method.invoke(conn, args);
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				// Only an SQLException that leaves the physical connection closed ends the handle.
				// Other failures leave it usable.
				if (t instanceof SQLException && !closed && isDead(conn)) {
					closed = true;
					fireEvent((SQLException) t);
				}
				// The driver's own exception is rethrown, not the reflection wrapper.
				throw t;
			}
		}

		private boolean isDead(Connection conn) {
			try {
				return conn.isClosed();
			} catch (SQLException e) {
				// If isClosed itself fails, the connection is treated as dead.
				return true;
			}
		}
	}
}
