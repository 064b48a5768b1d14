package pku.as.message.jms1_1;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.XAQueueConnectionFactory;

/**
 * ASQueueConnection wraps two MOM queue connections: an XA connection, which is used
 * inside a global transaction, and a local connection, which is used otherwise.
 * Queue sessions are created on one of them depending on whether the client is in a global transaction.
 */

public class ASQueueConnection extends ASConnection implements QueueConnection{
	
	/**
	 * Same as ASConnection, except that both underlying connections come from the queue-specific
	 * factories. This lets the casts in createQueueSession succeed.
	 */
	public ASQueueConnection() throws JMSException {
		super(true);
      XAQueueConnectionFactory xaqcf = jms.getMOMXAQueueConnectionFactory();
      MOMXAConn = xaqcf.createXAQueueConnection();
      QueueConnectionFactory qcf=jms.getMOMQueueConnectionFactory();
      MOMConn = qcf.createQueueConnection();
		m_logger.setPrefix("ASQueueConnection");
   }
    public ASQueueConnection(String user, String passwd) throws JMSException {
		super(true);
		XAQueueConnectionFactory xaqcf = jms.getMOMXAQueueConnectionFactory();
		MOMXAConn = xaqcf.createXAQueueConnection(user, passwd);
		QueueConnectionFactory qcf=jms.getMOMQueueConnectionFactory();
		MOMConn = qcf.createQueueConnection(user, passwd);
		m_logger.setPrefix("ASQueueConnection");
   }

    /**
     * Connection consumers always use the local connection, even inside a global transaction.
     */
    public ConnectionConsumer createConnectionConsumer(Queue queue, String selector, ServerSessionPool pool, int maxmessages) throws JMSException {
        return MOMConn.createConnectionConsumer(queue,selector,pool,maxmessages);
    }
    public QueueSession createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException {
        // The XA connection is used only when the calling thread has an Xid. In that case the
        // transacted and acknowledgeMode arguments have no effect.
        if(super.isInGlobalTX()){
        	return new ASQueueSession(true,this,(QueueConnection)MOMXAConn);
        }else{
        	return new ASQueueSession(false,this,(QueueConnection)MOMConn, transacted, acknowledgeMode);
        }
    }
}
