package pku.as.datasvc.jta;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * XADataSource over a plain JDBC driver: each XAConnection wraps one physical connection
 * obtained from DriverManager, and its XAResource emulates XA with local transactions
 * (see XAResourceImpl).
 */
public class XADataSourceImpl implements XADataSource {

	/**
	 * Only stored and returned; connections do not depend on it.
	 */
	private String dataSourceName = null;
	private String url = null;
	private String className = null;
	private String userName = null;
	private String password = null;
	/** -1 leaves the driver's default isolation level */
	private int isolationLevel = -1;

	private PrintWriter logWriter = null;
	private int loginTimeout = 0;

	public XADataSourceImpl() {
	}

	/**
	 * Opens a physical connection with the configured user and password.
	 */
	public XAConnection getXAConnection() throws SQLException {
		return getXAConnection(userName, password);
	}

	public XAConnection getXAConnection(String user, String passwd) throws SQLException {
		Connection conn = null;
		// Without a user the URL alone carries the credentials.
		if (user == null)
			conn = DriverManager.getConnection(url);
		else
			conn = DriverManager.getConnection(url, user, passwd);

		// Applied to every new physical connection before it is wrapped.
		if (isolationLevel != -1)
			conn.setTransactionIsolation(isolationLevel);

		// Each call opens a new physical connection, owned by the returned XAConnection. Its
		// close() closes that connection.
		return new XAConnectionImpl(conn);
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String name) {
		this.dataSourceName = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The JDBC driver class; PoolDataSource has loaded it already, which registers it with
	 * DriverManager.
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setTransactionIsolation(int level) {
		this.isolationLevel = level;
	}

	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		logWriter = out;
	}

	/**
	 * Connections come from DriverManager, so the timeout is DriverManager's (it is JVM-wide).
	 */
	public void setLoginTimeout(int seconds) throws SQLException {
		// Kept locally so getLoginTimeout reports what was set here.
		loginTimeout = seconds;
		DriverManager.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException {
		return loginTimeout;
	}

	/**
	 * JDBC allows this exception when java.util.logging is not used.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("java.util.logging is not used");
	}
}
