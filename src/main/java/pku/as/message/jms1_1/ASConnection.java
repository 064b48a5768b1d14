/*
 * Wraps a pair of MOM connections, one XA and one plain, behind a single JMS Connection. Each
 * session it creates uses the XA connection when the calling thread has a Xid from TxAssociation,
 * and the plain one otherwise. Settings and start/stop go to both connections, while reads come
 * from the plain one. XA sessions register through addXASession and removeXASession, and close
 * waits on that count before closing both connections.
 */
package pku.as.message.jms1_1;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionFactory;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.XAConnectionFactory;
import javax.transaction.xa.Xid;

import pku.as.logger.Log;
import pku.as.message.admin.JmsManager;
import pku.as.message.admin.JmsManagerImpl;
import pku.as.tx.TxAssociation;

public class ASConnection implements Connection{
	protected JmsManager jms;
	protected Log m_logger;
	protected Connection MOMConn;
	protected Connection MOMXAConn;
	protected boolean isInGlobalTransaction;
	private boolean hasClosed;

	private int XASessionsCount = 0;
	
	/**
	 * Takes the global-transaction flag from isInGlobalTX() at the moment of construction; this
	 * flag later decides whether close() does anything.
	 */
	protected ASConnection(boolean isInGlobalTransaction){
		this.isInGlobalTransaction=isInGlobalTX();
		jms=JmsManagerImpl.getInstance();
		m_logger=new Log("ASConnection");
	}
	
	public ASConnection() throws JMSException {
		this(true);
	      // Both MOM connections are opened here, so every ASConnection built this way holds two
	      // open connections until close().
	      XAConnectionFactory xacf = jms.getMOMXAConnectionFactory();
	      MOMXAConn = xacf.createXAConnection();
	      ConnectionFactory cf=jms.getMOMConnectionFactory();
	      MOMConn = cf.createConnection();
	   }

		public ASConnection(String user, String passwd) throws JMSException {
		 this(true);
			XAConnectionFactory xacf = jms.getMOMXAConnectionFactory();
			MOMXAConn = xacf.createXAConnection(user, passwd);
		      ConnectionFactory cf=jms.getMOMConnectionFactory();
		      MOMConn = cf.createConnection(user, passwd);
		   }

	/**
	* Close the underlying connections once all XA sessions have been released.
	* Does nothing if the connection was created inside a global transaction.
	*/
   public void close() throws JMSException {
      if (!isInGlobalTransaction){
     	 synchronized(this){
     		 // Loops rather than waiting once: the 10-second wait returns on timeout or on
     		 // notifyAll from removeXASession, and the count is checked again each time.
     		 while(XASessionsCount>0){
     			 try{
       			 wait(10000);
       					}catch(InterruptedException e){
       	   			m_logger.error("interrupted");
       			   	e.printStackTrace();
     			   	}
     		 }
     	 }
    	 // Set before the closes so that addXASession refuses any new XA session from here on.
    	 hasClosed=true;
    	 MOMConn.close();
    	 MOMXAConn.close();
      }
   }

   public ConnectionConsumer createConnectionConsumer(Destination destination, String messageSelector,
           ServerSessionPool sessionPool, int maxMessages) throws JMSException {
	   return MOMConn.createConnectionConsumer(destination, messageSelector, sessionPool, maxMessages);

	}

	public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subscriptionName, String messageSelector,
			ServerSessionPool sessionPool, int maxMessages) throws JMSException {

		return MOMConn.createDurableConnectionConsumer(topic, subscriptionName, messageSelector, sessionPool, maxMessages);
	}

	public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
		// Checks the Xid at call time, not the flag taken at construction; in a global transaction
		// the transacted and acknowledgeMode arguments are not passed on.
		if (isInGlobalTX()){
            m_logger.debug("Ignore transaction attribute when create session.");
			return new ASSession(true,this,MOMXAConn);
		} else
			return new ASSession(false,this,MOMConn,transacted,acknowledgeMode);
	}

	public String getClientID() throws JMSException {
		return MOMConn.getClientID();
	}

	/**
	 * Applied to both connections so either kind of session sees the same client ID.
	 */
	public void setClientID(String clientID) throws JMSException {
		MOMConn.setClientID(clientID);
		MOMXAConn.setClientID(clientID);
	}

	public ConnectionMetaData getMetaData() throws JMSException {
		return MOMConn.getMetaData();
	}

	public ExceptionListener getExceptionListener() throws JMSException {
		return MOMConn.getExceptionListener();
	}

	public void setExceptionListener(ExceptionListener listener) throws JMSException {
		MOMConn.setExceptionListener(listener);
		MOMXAConn.setExceptionListener(listener);
	}

	public void start() throws JMSException {
		MOMConn.start();
		MOMXAConn.start();
	}

	public void stop() throws JMSException {
		MOMConn.stop();
		MOMXAConn.stop();
	}

    /**
	* increase the number of XASessions when created in global transaction, only called by ASSession
	*/
	synchronized boolean addXASession(){
		// Returns false once close() has run, so no XA session is counted on a closed connection.
		if (!hasClosed){
		XASessionsCount++;
		return true;
		}
		return false;
	}

	/**
	 * decrease the number of XASessions when closed, only called by ASSession
	 */
	synchronized void removeXASession(){
		XASessionsCount--;
		// Wakes any close() waiting for the count to reach zero.
		if (XASessionsCount<=0)
		notifyAll();
	}

	protected boolean isInGlobalTX(){

		Xid xid;
		xid= TxAssociation.getXid();
		if (xid!=null)
			return true;
		else
		return false;

	}

}
