package pku.as.application.container.stateful;

import java.lang.reflect.Method;

import javax.ejb.SessionBean;
import javax.ejb.SessionSynchronization;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;

import pku.as.datasvc.PoolManager;

/**
 * Session synchronization for Stateful Session Bean
 *
 * 
 */
class StatefulSynchronization implements Synchronization {
	protected SessionBean m_bean;
	protected Method afterBegin;
	protected Method beforeCompletion;
	protected Method afterCompletion;
	protected Transaction m_transaction;
	protected boolean m_isSynchronized;

	/**
	 * Construct a Synchronization object for the bean
     * @param bean the session bean to notify
     * @param transaction the transaction the bean takes part in
     */
	public StatefulSynchronization(SessionBean bean, Transaction transaction) {
		// remember the bean and transaction
		m_bean = bean;
		m_transaction = transaction;

		// get to know if it needs synchronization
		m_isSynchronized =
			m_bean instanceof SessionSynchronization;

		// The methods are looked up on the interface, so invoke dispatches to the bean's own
		// implementation. A failed lookup leaves a field null, and the later invoke error is
		// swallowed.
		try {
			// locate afterBegin, beforeCompletion and afterCompletion methods.
			afterBegin =
				SessionSynchronization.class.getMethod("afterBegin", null); //$NON-NLS-1$
			beforeCompletion =
				SessionSynchronization.class.getMethod("beforeCompletion", null); //$NON-NLS-1$
			afterCompletion =
				SessionSynchronization.class.getMethod("afterCompletion", //$NON-NLS-1$
new Class[] { boolean.class }); 
		} catch (Exception e) {
		}
	}

	/* (non-Javadoc)
	 * @see javax.ejb.SessionSynchronization#afterBegin()
	 */
	public void afterBegin() {
		// Exceptions from the bean's callback are swallowed, so they never reach the transaction
		// manager.
		try {
			if (m_isSynchronized) {
				afterBegin.invoke(m_bean, null);
			}
		} catch (Exception e) {
		}
	}

	/* (non-Javadoc)
	 * @see javax.transaction.Synchronization#beforeCompletion()
	 */
	public void beforeCompletion() {
		try {
			if (m_isSynchronized) {
				beforeCompletion.invoke(m_bean, null);
			}
		} catch (Exception e) {
			try {
				m_transaction.setRollbackOnly();
			} catch (Exception ex) {
			}
			throw new RuntimeException(e.toString());
		}
	}

	/* (non-Javadoc)
	 * @see javax.transaction.Synchronization#afterCompletion(int)
	 */
	public void afterCompletion(int status) {
		try {
			if (m_isSynchronized) {
				// Only STATUS_COMMITTED passes true. Any other status, including rollback or
				// unknown, passes false.
				if (status == Status.STATUS_COMMITTED) {
					afterCompletion.invoke(
						m_bean,
						new Object[] { new Boolean(true)});
				} else {
					afterCompletion.invoke(
						m_bean,
						new Object[] { new Boolean(false) });
				} 
			}
		} catch (Exception e) {
		}
		// Runs for every bean, whether or not the bean's afterCompletion returns normally.
		try {
			PoolManager.cleanupTransaction(m_transaction);
		} catch (Exception e) {
		}
	}
	
}
