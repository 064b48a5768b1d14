package pku.as.tx.api;

import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * Implemented by a resource holder that can enlist its connection in a transaction.
 */
public interface ResourceManagerEvent
{
	/**
	 * Called with the transaction the holder's connection should join; a failure is reported as
	 * SystemException.
	 */
	public void enlistConnection(Transaction transaction) throws SystemException;
}
