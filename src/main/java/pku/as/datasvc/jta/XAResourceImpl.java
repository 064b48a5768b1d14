package pku.as.datasvc.jta;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Emulated XA over the local transaction of one physical connection: start turns autocommit
 * off, commit and rollback act on the connection, prepare always votes XA_OK. The connection
 * serves one transaction at a time; nothing is kept for recovery.
 */
public class XAResourceImpl implements XAResource {

	private Connection conn;
	/** the transaction branch the connection is working for, null between transactions */
	private Xid current = null;

	public XAResourceImpl(Connection conn) {
		this.conn = conn;
	}

	public synchronized void start(Xid xid, int flags) throws XAException {
		// Flags are compared with ==, so a combination of flags reaches the TMNOFLAGS check and
		// fails with XAER_INVAL.
		if (flags == TMJOIN || flags == TMRESUME) {
			// joining or resuming needs the branch this connection already works for
			if (!sameXid(xid, current))
				throw new XAException(XAException.XAER_NOTA);
			return;
		}
		if (flags != TMNOFLAGS)
			throw new XAException(XAException.XAER_INVAL);
		// A second start while a branch is active is refused: XAER_DUPID for the same Xid,
		// XAER_PROTO for another.
		if (current != null) {
			if (sameXid(xid, current))
				throw new XAException(XAException.XAER_DUPID);
			throw new XAException(XAException.XAER_PROTO);
		}
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			throw rmError(e);
		}
		// Set only after autocommit is off, so a failed start leaves the resource free.
		current = xid;
	}

	/**
	 * The work stays in the connection's local transaction until commit or rollback.
	 */
	public synchronized void end(Xid xid, int flags) throws XAException {
		// Flags are ignored and current stays set; only commit, rollback or forget release the
		// connection.
		if (!sameXid(xid, current))
			throw new XAException(XAException.XAER_NOTA);
	}

	public synchronized int prepare(Xid xid) throws XAException {
		if (!sameXid(xid, current))
			throw new XAException(XAException.XAER_NOTA);
		// Never XA_RDONLY, so the transaction manager always follows with commit or rollback.
		return XA_OK;
	}

	public synchronized void commit(Xid xid, boolean onePhase) throws XAException {
		if (!sameXid(xid, current))
			throw new XAException(XAException.XAER_NOTA);
		try {
			conn.commit();
		} catch (SQLException e) {
			// the local transaction is gone either way; roll back whatever is left
			try {
				conn.rollback();
			} catch (SQLException ign) {
			}
			// A one-phase failure is reported as rolled back. A two-phase failure is XAER_RMERR,
			// since prepare already voted yes.
			XAException xe = new XAException(onePhase ? XAException.XA_RBROLLBACK : XAException.XAER_RMERR);
			xe.initCause(e);
			throw xe;
		} finally {
			// Cleared even when commit fails, so the next start is accepted.
			current = null;
		}
	}

	public synchronized void rollback(Xid xid) throws XAException {
		if (!sameXid(xid, current))
			throw new XAException(XAException.XAER_NOTA);
		try {
			conn.rollback();
		} catch (SQLException e) {
			throw rmError(e);
		} finally {
			current = null;
		}
	}

	public synchronized void forget(Xid xid) throws XAException {
		// An unknown Xid is ignored without error.
		if (sameXid(xid, current))
			current = null;
	}

	/**
	 * Emulated XA keeps no prepared branches, so there is nothing to recover.
	 */
	public Xid[] recover(int flag) throws XAException {
		return new Xid[0];
	}

	public boolean isSameRM(XAResource xares) throws XAException {
		// Identity: two resources over the same database never count as the same RM, so each gets
		// its own branch.
		return xares == this;
	}

	/**
	 * Branch timeouts are not supported: the transaction manager's own timeout applies.
	 */
	public boolean setTransactionTimeout(int seconds) throws XAException {
		return false;
	}

	public int getTransactionTimeout() throws XAException {
		return 0;
	}

	/**
	 * Compares format id, global id and branch bytes, so separate Xid objects for the same branch
	 * match. null matches only null.
	 */
	private static boolean sameXid(Xid a, Xid b) {
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		return a.getFormatId() == b.getFormatId()
				&& Arrays.equals(a.getGlobalTransactionId(), b.getGlobalTransactionId())
				&& Arrays.equals(a.getBranchQualifier(), b.getBranchQualifier());
	}

	private static XAException rmError(SQLException e) {
		XAException xe = new XAException(XAException.XAER_RMERR);
		xe.initCause(e);
		return xe;
	}
}
