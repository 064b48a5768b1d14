/*
 * Connects a message-driven bean's listener to its JMS destination. register reads the bean's
 * deployment metadata: destination type and JNDI name, durability, acknowledge mode, selector and
 * max messages. It then opens a topic or queue connection from the manager's factories and gets
 * the destination from the manager. Next it gives a connection consumer an ASServerSessionPool
 * that clones the listener for each session, and then starts the connection. unregister closes the
 * connection that register stored.
 */
package pku.as.message.admin;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

import pku.as.application.container.Container;
import pku.as.application.container.messagedriven.JMessageListener;
import pku.as.logger.Log;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.MessageDrivenAware;

public class JMSListenerRegisterer {

    /**
     * Must also implement MessageDrivenAware, because register casts it without a check.
     */
    private BeanDeploymentInfo m_MetaData = null;
    private JMessageListener m_listener = null;
    private JmsManager jmsManager = null;
    private ServerSessionPool serversessionpool = null;
    // the connection of the consumer, closed by unregister
    private Connection connection = null;
	/**
	 * The application's loader; each server session sets it as the thread context loader while the
	 * listener runs.
	 */
	private ClassLoader cl;
    private Log m_logger = new Log("MessageInitial");

    public JMSListenerRegisterer(Container p_con, JMessageListener p_listener) {
	m_listener = p_listener;
	m_MetaData = p_con.getBDI();
	cl = p_con.getApplication().getAppLoader();
	jmsManager = JmsManagerImpl.getInstance();
    }

    public void register() throws Exception {
	boolean isTopic = false;
	boolean isDurable=false;
	boolean isBeanManagerTx=false;
	boolean isRequiredAttr=false;
	int acknowledgement=Session.AUTO_ACKNOWLEDGE;
	
	/** Get the ejb meta infomation */
	// 0 marks a durable subscription
	if(((MessageDrivenAware)m_MetaData).getSubscriptionDurability()==0){
	    isDurable = true;
	}

	// Only the exact string javax.jms.Topic selects topic mode; any other value is handled as a
	// queue.
	if(((MessageDrivenAware)m_MetaData).getDestinationType().equals("javax.jms.Topic")){
	    isTopic = true;
	}

	if(!((MessageDrivenAware)m_MetaData).isContainerManagedTx()){
		isBeanManagerTx=true;
	}

	// 1 marks the Required transaction attribute on onMessage
	if(((MessageDrivenAware)m_MetaData).getOnMessageTransactionAttri()==1){
		isRequiredAttr=true;
	}


         acknowledgement=((MessageDrivenAware)m_MetaData).getAcknowledgeMode();
	// Passed to the manager's createTopic or createQueue, which returns the destination the
	// consumer listens on.
	String destinationName = ((MessageDrivenAware)m_MetaData).getDestinationJndiName();
	// Given to the connection consumer as the most messages it may hand one server session at a
	// time.
	int maxMessages = ((MessageDrivenAware)m_MetaData).getMaxMessages();
	String selector = ((MessageDrivenAware)m_MetaData).getMessageSelector();
	m_logger.debug("selector is: " + selector);
	// Serves as the durable subscription name in the topic branch.
	String ejbName = m_MetaData.getEjbName();


	try {
	    if(isTopic){
		TopicConnectionFactory tcf = jmsManager.getMOMTopicConnectionFactory();
		TopicConnection tcon = tcf.createTopicConnection();
		// Stored right after creation, so unregister can close it even if a later step throws.
		connection = tcon;
		Topic topic = jmsManager.createTopic(destinationName);
		/*
		 * Create a ServerSessionPool from the ASServerSessionPool. This is
		 * given to the ConnectionConsumer on creation.
		 * The MesssageListener(JMessageListener) is given to the
		 * serverSessionPool
		 */
		serversessionpool = new ASServerSessionPool(cl, tcon,
	    	m_listener,isTopic,isBeanManagerTx,isRequiredAttr,acknowledgement);
		// Only topics can be durable; the queue branch ignores isDurable.
		if(isDurable){
			tcon.createDurableConnectionConsumer( topic ,
	            	ejbName,
		    	selector,
		    	serversessionpool,
		    	maxMessages );
		}else{
		    tcon.createConnectionConsumer( topic ,
		    	selector,
		    	serversessionpool,
		    	maxMessages );
		}//if
		// Started only after the consumer exists; a JMS connection delivers no messages until it
		// is started.
		tcon.start();
		m_logger.debug("Topic Connection start()");
	    }else{
		QueueConnectionFactory qcf = jmsManager.getMOMQueueConnectionFactory();
		QueueConnection qcon = qcf.createQueueConnection();
		connection = qcon;
		Queue queue = jmsManager.createQueue(destinationName);
		
		/*
		 * Create a ServerSessionPool from our ASServerSessionPool. This is
		 * given to the ConnectionConsumer on creation.
		 */
		serversessionpool = new ASServerSessionPool(cl, qcon,
		    m_listener,isTopic,isBeanManagerTx,isRequiredAttr,acknowledgement);
		qcon.createConnectionConsumer( queue ,
		    selector,
		    serversessionpool,
		    maxMessages );
		qcon.start();
		m_logger.debug("Queue Connection start()");
	    }
	}catch(Exception e){
		m_logger.error("JMSListenerRegisterer: init exception caught " + e);
		e.printStackTrace();
		// The new exception keeps only the cause's message, not the cause, so the stack trace is
		// printed above.
		throw new Exception("AS Config for message driven bean error!"+e.getMessage());
	}
    }

    /**
     * Closes the connection that register opened, and with it the consumer and its sessions.
     */
    public void unregister() throws JMSException {
	// After the first call the field is null, so a repeat call does nothing.
	if (connection != null)
	    connection.close();
	connection = null;
    }
}
