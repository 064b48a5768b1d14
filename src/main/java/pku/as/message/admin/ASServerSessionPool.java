package pku.as.message.admin;

import java.util.EmptyStackException;
import java.util.Stack;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.QueueConnection;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.TopicConnection;

import pku.as.application.container.messagedriven.JMessageListener;
import pku.as.logger.Log;

/**
* A hand drawn ServerSession Pool implementation.
* its return serversession depend on the Connection
* and MessageListener
*/

public class ASServerSessionPool implements ServerSessionPool {

    /**
     * Must be a TopicConnection when isTopic is set, and a QueueConnection otherwise, because the
     * sessions are created by casting it.
     */
    private Connection connection=null;
    private JMessageListener m_listener=null;
    private boolean isTopic=false;
    private int acknowledge=Session.AUTO_ACKNOWLEDGE;
    /*
     * Stack of ASServerSession objects.
     */
    private Stack serversessionpool = new Stack();
	private ClassLoader cl = null;
	private Log m_logger = Log.getLogger(this.getClass());
    /**
    * Create this Pool with the values neccesary for generating
    * a ConnectionConsumer.
    */
    public ASServerSessionPool(ClassLoader cl, Connection con, JMessageListener p_listener, boolean isTopic, boolean isBeanManagerTx, boolean isRequiredAttr, int acknowledge) {
	this.cl = cl;
	connection = con;
	m_listener = p_listener;
	this.isTopic = isTopic;
	this.acknowledge = acknowledge;
    }

	/**
	 * This is called from the ConnectionConsumer. Find
	 * a ServerSession in the pool or create a new one.
	 */
    public ServerSession getServerSession() throws JMSException {
		ServerSession serversession = null;
		
		serversession = fromThePool();
		// The pool has no upper bound, so a new session is created whenever the stack is empty.
		if (serversession == null)
	    	serversession = createServerSession();
		return serversession;
    }

    /**
    * Put the Runnable in the pool.
    */
    public void toThePool(Runnable run) {
	// Only ASServerSession instances belong here, because fromThePool casts to ServerSession.
	serversessionpool.push(run);
    }

    /**
    * Get a ServerSession from the pool. If no objects
    * in the pool return null.
    */
    public ServerSession fromThePool() {
		ServerSession ss=null;
		try{
		    // An empty stack is a normal case and gives null.
		    ss=(ServerSession) serversessionpool.pop();
		} catch(EmptyStackException e){
			m_logger.debug("ServerSessionPool : EmptyPool");
		}
		return ss;
    }

     /**
     * Generate a new ASServerSessionInstance. Depending on  the topic
     * or queue boolean we create either a QueueSession or TopicSession.
     * The MessageListener object is set the the session and the ASServerSession
     * created with that Session.
    */
    private ServerSession createServerSession() throws JMSException {
		ServerSession ssi=null;
		try {
				Session session=null;
	    if(isTopic){
		    // Sessions are not transacted, so the acknowledge mode applies.
		    session = ((TopicConnection)connection).createTopicSession(false, acknowledge);
		} else {
	    	session = ((QueueConnection)connection).createQueueSession(false, acknowledge);
	    }
	    // Each session gets its own clone of the listener, so listener state is not shared between
	    // sessions.
	    session.setMessageListener((MessageListener)(m_listener.clone()));
	    ASServerSession js = new ASServerSession(cl, session, this);
	    ssi = js;
		} catch(JMSException e) {
			m_logger.error("createServerSession error!JMSException caught!");
			throw e;
		} catch(Exception e) {
			m_logger.error("createServerSession error!Exception caught!");
			// Other failures, such as the cast or the clone, are wrapped so the method only throws
			// JMSException.
			JMSException ex = new JMSException(e.toString());
			throw ex;
		}
		return ssi;
    }
}
