/*
 * Specializes ASSession so that its lazily created MOM session is a QueueSession, which lets the
 * receiver, sender and browser methods cast it. In a global transaction the session comes from an
 * XA queue session whose XAResource is enlisted in the current transaction, with this object
 * registered for completion and counted on the owning connection. Otherwise a plain queue session
 * is made with the stored transacted and acknowledgement settings.
 */
package pku.as.message.jms1_1;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

public class ASQueueSession extends ASSession implements QueueSession{

	public ASQueueSession(boolean isInGlobalTransaction,ASQueueConnection qConn,QueueConnection MOMQueueConn){
		super(isInGlobalTransaction,qConn,MOMQueueConn);
		super.m_logger.setPrefix("ASQueueSession");
	}
	public ASQueueSession(boolean isInGlobalTransaction,ASQueueConnection qConn,QueueConnection MOMQueueConn, boolean transacted, int acknowledgeMode){
		super(isInGlobalTransaction,qConn,MOMQueueConn,transacted,acknowledgeMode);
		super.m_logger.setPrefix("ASQueueSession");
	}
	public QueueBrowser createBrowser(Queue queue) throws JMSException {
		return getMOMSession().createBrowser(queue);
	}
	public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
		return getMOMSession().createBrowser(queue,messageSelector);
	}
	public Queue createQueue(String queueName) throws JMSException {
		return getMOMSession().createQueue(queueName);
	}
	/**
	 * The cast holds because getMOMSession in this class only ever stores a QueueSession.
	 */
	public QueueReceiver createReceiver(Queue queue) throws JMSException {
		return ((QueueSession)getMOMSession()).createReceiver(queue);
	}
	public QueueReceiver createReceiver(Queue queue, String messageSelector) throws JMSException {
		return ((QueueSession)getMOMSession()).createReceiver(queue,messageSelector);
	}
	public QueueSender createSender(Queue queue) throws JMSException {
		return ((QueueSession)getMOMSession()).createSender(queue);
	}
	public TemporaryQueue createTemporaryQueue() throws JMSException {
		return getMOMSession().createTemporaryQueue();
	}
	/**
	 * The first call creates and caches the session, so the global or local mode chosen then stays
	 * for the life of this object.
	 */
	protected Session getMOMSession() throws JMSException{
		if (session!=null)
			return (QueueSession)session;

		return createMOMQueueSession();
	}

	private QueueSession createMOMQueueSession() throws JMSException{
		if (isInGlobalTransaction) {
			Transaction trans=null;
			try {
				// A SystemException is only logged; trans stays null and the check below turns it
				// into a JMSException.
				trans = tm.getTransaction();
			} catch (SystemException e) {
				m_logger.error("cannot get Transaction"+e);
				e.printStackTrace();
			}
			if (trans == null){
                    throw new JMSException("Fatal error: ASQueueSession instance  can not get transaction!");
			}
			// MOMConn must be an XA queue connection here; ASQueueConnection passes its MOMXAConn
			// when it builds a global session.
			XSession =((XAQueueConnection)MOMConn).createXAQueueSession();
               
			// Set Transaction variables
			currentTX = trans;
			xaResource = XSession.getXAResource();
             
			try {
				currentTX.enlistResource(xaResource);
				trans.registerSynchronization(this);
				// txEnded stays true if enlistment or registration throws. In that case the XA
				// session is closed and the failure is thrown to the caller.
				txEnded = false;
			} catch (SystemException se) {
				m_logger.error("Error in createQueueMOMSession:" + se);
				throw enlistFailed("Error in createQueueMOMSession:" + se);
			} catch (RollbackException re) {
				m_logger.error("Error in createMOMSession:"+re);
				throw enlistFailed("Error in createMOMSession:" + re);
			}

			session = ((XAQueueSession)XSession).getQueueSession();
			// Counting the session makes ASConnection.close() wait until closeMOMSession calls
			// removeXASession, which happens once this session is closed and the transaction has
			// completed.
			conn.addXASession();
		} else {
			// Local mode passes the transacted and acknowledgement values given to the constructor
			// straight to the MOM queue connection.
			session = ((QueueConnection)MOMConn).createQueueSession(super.transacted, super.acknowledgeMode);
		}
		return (QueueSession)session;
	}
}
