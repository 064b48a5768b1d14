package pku.as.message.jms1_1;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;
import javax.jms.XAConnection;
import javax.jms.XASession;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

import pku.as.logger.Log;
import pku.as.message.admin.JmsManagerImpl;

/**
 * Class ASSession can participate with a transaction(global transaction or local) to 
 * transact against a single resource manager. The purpose of ASSession is to help 
 * translate the assumption of global-transaction to the assumption of 
 * JMS-transaction .<br>
 * Specifically, ASSession is a wrapper of the MOM Session ,but it mainly does the following : 
 * <li>On create-session method: before run subroutine create-Session to produce 
 * inner-Session ,it first determines the current transaction situation,in a global-transaction 
 * context,system create a XASession object;otherwise ,a Session object will be created 
 * to control JMS-Transaction. 
 * <li>working as a synchronize interface of system and whether it will conclude 
 * the corresponding JMS-Transaction.
 */



public class ASSession implements Session ,Synchronization{
	/**
	 * Static field, so the transaction manager looked up by the first instance is shared by all
	 * sessions.
	 */
	protected static TransactionManager tm;
	protected XAResource xaResource;
	protected boolean transacted;  //jms session's transaction attribute
	protected int acknowledgeMode;
   protected Transaction  currentTX;
	protected boolean txEnded;
	private boolean hasClosed;
	protected ASConnection conn;
	protected Connection MOMConn;
	protected Session session;
	protected XASession XSession;
	protected boolean isInGlobalTransaction;
	protected Log m_logger;
	/**
	 * Defaults: txEnded is true, meaning no transaction holds the session open, and the
	 * acknowledge mode is 0.
	 */
	private ASSession(){
		if (tm==null)
			tm= JmsManagerImpl.getInstance().getTransactionManager();
		if( m_logger==null){
			m_logger=new Log("ASSession");
      }
		txEnded=true;

      // default ack mode
      acknowledgeMode = 0;

	}

    /**
     * Creates a ASSession objects, it just stored some variables. The real session instance will be created by its method create*();
     * @param isInGlobalTransaction true if it is created in global transaction
     * @param conn normally it is a ASConnection instance which created this one. 
     *@param MOMConn message system's Connection instance which is based on JMS specification 
     */
	public ASSession(boolean isInGlobalTransaction,ASConnection conn,Connection MOMConn){
		this();
		this.isInGlobalTransaction=isInGlobalTransaction;
		this.conn=conn;
		this.MOMConn=MOMConn;

	}

    /**
     * Creates a ASSession object, it just stored some variables. The real session instance will be created by its method create*();
     * @param isInGlobalTransaction true if it is created in global transaction
     * @param conn normally it is a ASConnection instance which created this one. 
     *@param MOMConn message system's Connection instance which is based on JMS specification 
     * @param acknowledgeMode the acknowledge mode passed to the MOM session
     * @param transacted true if session is transacted
     */
	public ASSession(boolean isInGlobalTransaction,ASConnection conn,Connection MOMConn,boolean transacted,int acknowledgeMode){
		this(isInGlobalTransaction,conn,MOMConn);
		this.transacted=transacted;
		this.acknowledgeMode=acknowledgeMode;
	}

    /**
     * Closing only marks the session as closed while a global transaction is still active.
     * afterCompletion performs the real close once the transaction ends.
     */
    public void close() throws JMSException {
		m_logger.debug("Close ASSession!");
		synchronized (this){
			hasClosed=true;
			if (txEnded){
				m_logger.debug("Transaction ended!");
				closeMOMSession();
			}else
				m_logger.debug("Transaction does not end!");
		}
	}

    public void commit() throws JMSException {
        // Commit, rollback and recover are no-ops (only logged) unless the session is local and
        // transacted. In a global transaction the transaction manager decides the outcome.
        if( !transacted || isInGlobalTransaction ){
			m_logger.error("Commit operation not allowed here!");
			return;
		}
		// With no MOM session created yet there is nothing to commit, so the call does nothing.
		if(session!=null)
			session.commit();
	}

	public QueueBrowser createBrowser(Queue queue) throws JMSException {
		return getMOMSession().createBrowser(queue);
	}

	public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
		return getMOMSession().createBrowser(queue,messageSelector);
	}
	
	public BytesMessage createBytesMessage() throws JMSException {
		return getMOMSession().createBytesMessage();
	}
	
		public MessageConsumer createConsumer(Destination destination) throws JMSException {
		return getMOMSession().createConsumer(destination);
	}

	public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
		return getMOMSession().createConsumer(destination,messageSelector);
	}

	public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean NoLocal) throws JMSException {
		return getMOMSession().createConsumer(destination,messageSelector,NoLocal);
	}

	public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
		return getMOMSession().createDurableSubscriber(topic, name);

	}

	public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector,boolean noLocal) throws JMSException {
		return getMOMSession().createDurableSubscriber(topic, name, messageSelector, noLocal);
	}

	public MapMessage createMapMessage() throws JMSException {
		return getMOMSession().createMapMessage();
	}

	public Message createMessage() throws JMSException {
		return getMOMSession().createMessage();
	}

	public ObjectMessage createObjectMessage() throws JMSException {
		return getMOMSession().createObjectMessage();
	}

	public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
		return getMOMSession().createObjectMessage(object);
	}

	public MessageProducer createProducer(Destination destination) throws JMSException {
		return getMOMSession().createProducer(destination);
	}

	public Queue createQueue(String queueName) throws JMSException {
		return getMOMSession().createQueue(queueName);
	}

	public StreamMessage createStreamMessage() throws JMSException {
		return getMOMSession().createStreamMessage();
	}

	public TemporaryQueue createTemporaryQueue() throws JMSException {
		return getMOMSession().createTemporaryQueue();
	}

	public TemporaryTopic createTemporaryTopic() throws JMSException {
		return getMOMSession().createTemporaryTopic();
	}

	public TextMessage createTextMessage() throws JMSException {
		return getMOMSession().createTextMessage();
    }

	public TextMessage createTextMessage(String text) throws JMSException {
		return getMOMSession().createTextMessage(text);

	}

	public Topic createTopic(String topicName) throws JMSException {
		return getMOMSession().createTopic(topicName);
    }

	public MessageListener getMessageListener() throws JMSException {
		return  getMOMSession().getMessageListener();
	}

	public boolean getTransacted() throws JMSException {
		return getMOMSession().getTransacted();
	}

	public int getAcknowledgeMode() throws JMSException {
		return getMOMSession().getAcknowledgeMode();
	}

	public void recover() throws JMSException {
		if( transacted || isInGlobalTransaction ){
			m_logger.error("Recover operation not allowed here!");
			return;
		}
		if(session!=null)
			session.recover();
	}
	
	public void rollback() throws JMSException {
		 if( !transacted || isInGlobalTransaction ){
			m_logger.error("Rollback operation not allowed here!");
			return;
		}
		if(session!=null){
		    m_logger.debug("rollback");
	        session.rollback();
		}

	}
	
	/**
	 * A JMSException from the MOM session is logged and not propagated, because Runnable.run
	 * cannot throw it.
	 */
	public void run() {
      try{
          getMOMSession().run();
      }catch(JMSException e){
			m_logger.error("Run error:"+e);
		}
    }

	public void setMessageListener(MessageListener listener) throws JMSException {
		getMOMSession().setMessageListener(listener);
	}

	public void unsubscribe(String name) throws JMSException {
		// A null or empty subscription name is logged and ignored instead of being passed to the
		// MOM session.
		if (name==null || name.length()==0){
			m_logger.error("Parameter error in unsubscribe,name=="+name);
			return;
		}
		getMOMSession().unsubscribe(name);
    }

	/**
	 * Lazily creates the MOM session. Every Session method above goes through this, so the first
	 * use fixes the mode. ASQueueSession and ASTopicSession override it to create typed sessions.
	 */
	protected Session getMOMSession() throws JMSException{
		if (session!=null)
			return session;
      return createMOMSession();

	}

	private Session createMOMSession() throws JMSException{
		if (isInGlobalTransaction) {
			Transaction trans=null;
			try {
				trans = tm.getTransaction();
			} catch (SystemException e) {
				m_logger.error("Cannot get transaction!"+e);
			}
			// A session created for a global transaction cannot work without one, so the failure
			// is raised instead of falling back to a local session.
			if (trans == null){
				throw new JMSException("Fatal error: ASSession instance  can not get transaction!");
			}
			XSession =((XAConnection)MOMConn).createXASession();
               
			// Set Transaction variables
			currentTX = trans;
			// currentTX and xaResource are set before enlistment so they reflect the transaction
			// this session belongs to.
			xaResource = XSession.getXAResource();
             
			try {
				currentTX.enlistResource(xaResource);
				trans.registerSynchronization(this);
				// Reached only when both enlistment and registration succeed. Only then does
				// close() defer to afterCompletion.
				txEnded = false;
			} catch (SystemException se) {
				m_logger.error("Error in createMOMSession:" + se);
				throw enlistFailed("Error in createMOMSession:" + se);
			} catch (RollbackException re) {
				m_logger.error("Error in createMOMSession:"+re);
				throw enlistFailed("Error in createMOMSession:" + re);
			}

			session = XSession.getSession();
			// The owning connection counts this XA session, so its close() blocks until
			// closeMOMSession releases it.
			conn.addXASession();
		} else {
			// Local mode passes the caller's transacted flag and acknowledge mode straight to the
			// MOM connection.
			session=MOMConn.createSession(transacted, acknowledgeMode);
		}
		return session;
	}

	/**
	 * Closes the XA session whose enlistment failed, so that close() does not count it off the
	 * connection, and gives the failure to throw.
	 */
	protected JMSException enlistFailed(String p_msg) throws JMSException {
		XSession.close();
		XSession = null;
		return new JMSException(p_msg);
	}

	/**
	 * Called from close() or afterCompletion. The XA count is decremented only for sessions that
	 * created an XASession.
	 */
	protected void closeMOMSession(){
		try {
			if (session!=null)
				session.close();

			if (XSession!=null)
				conn.removeXASession();
		}catch (JMSException e) {
			m_logger.error("Error in closeMOMSession:"+e);
	}
	}

	// for the Synchronization interface
	public void beforeCompletion(){
	}
	
	/**
	 * Marks the transaction as ended. If close() was already called, the deferred MOM close is
	 * done now, under the same lock as close().
	 */
	public void afterCompletion(int status){
		synchronized(this){
			txEnded = true;
			if (hasClosed)
				closeMOMSession();
		}
	}

}
