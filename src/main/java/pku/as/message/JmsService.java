/*
 * Holds the message service's configuration and applies it to a JmsManager when the service
 * starts. Setters store the server URL, the agent class, the connection-factory JNDI names and the
 * comma-separated destination lists in fields. startService passes these to the manager, choosing
 * embedded mode when no server URL is set, then creates every configured queue and then every
 * topic. The list getters ignore the stored configuration and read the manager's current
 * destinations. The create and delete operations wrap manager calls and return a success flag
 * instead of throwing.
 */
package pku.as.message;

import pku.as.kernel.ServiceBase;
import pku.as.logger.Log;
import pku.as.message.admin.JmsManager;
import pku.as.message.admin.JmsManagerImpl;

public class JmsService extends ServiceBase implements JmsServiceMBean {
	
	private static final String serviceName = "MessageService";
	/**
	 * Used by setTopicList and setQueueList only when they are passed null; an empty string gives
	 * an empty list instead.
	 */
	private static String DEFAULT_TOPIC_DEST = "jms/defaultTopic";
	private static String DEFAULT_QUEUE_DEST = "jms/defaultQueue";
	
	private JmsManager jmsManager = null;
	private String JMSServer = null;
	private String agentClassName = null;
	private String con_factory = null;
	private String queue_con_factory = null;
	private String topic_con_factory = null;
	private String topicString = null;
	private String queueString = null;
	/**
	 * Names that startService turns into topics; setTopicList replaces the whole vector.
	 */
	private java.util.Vector topicList = new java.util.Vector();
	private java.util.Vector queueList = new java.util.Vector();
	protected Log m_logger = new Log("JmsService");

    /**
	 * Constructor
	 */ 
	public JmsService() {
		// Obtained here so that getJmsManager and the destination operations work before
		// startService runs.
		jmsManager = JmsManagerImpl.getInstance();
	}
	
	public JmsManager getJmsManager() {
		return jmsManager;
	}
	
	/**
	 * Null and empty both clear the URL, which makes startService call the manager with the
	 * embedded flag true.
	 */
	public void setJMSServer(String s) throws Exception {
		if (s != null && s.length() > 0) {
			JMSServer = s;
		} else
			JMSServer = null;
	}
	
	public String getJMSServer() {
		return JMSServer;
	}
	
	/**
 	 * The provider agent implementor class name.
	 */
	public String getProviderAgentClass() {
		return agentClassName;
	}
	
	public void setProviderAgentClass(String s) {
		agentClassName = s;
	}
	
	/**
	 * The JMSProvider's JndiName of the ConnectionFactory
	 */
	public String getConnectionFactory() {
		return con_factory;
	}
	
	/**
	 * An empty name is stored as null, so "unset" always reaches the manager as null.
	 */
	public void setConnectionFactory(String s) throws Exception {
		if (s != null && s.length() > 0) {
			con_factory = s;
		} else con_factory = null;
	}
	
	public String getQueueConnectionFactory() {
		return queue_con_factory;
	}
	
	public void setQueueConnectionFactory(String s) throws Exception {
		if (s != null && s.length() > 0) {
			queue_con_factory = s;
		} else queue_con_factory = null;
	}
	
	public String getTopicConnectionFactory() {
		return topic_con_factory;
	}
	
	public void setTopicConnectionFactory(String s) throws Exception {
		if (s != null && s.length() > 0) {
			topic_con_factory = s;
		} else topic_con_factory = null;
	}
	
	/**
	 * StringTokenizer skips empty tokens but keeps spaces: "a,,b " becomes the two entries "a" and
	 * "b ".
	 */
	public void setTopicList(String s) throws Exception {
		if (s != null)
			topicString = s;
		else topicString = DEFAULT_TOPIC_DEST;
		topicList = new java.util.Vector();
		java.util.StringTokenizer t = new java.util.StringTokenizer(topicString, ",");
		while (t.hasMoreTokens())
			topicList.addElement(t.nextToken());
	}
	
	/**
	 * Rebuilds topicString from the keys of the manager's topic table, joined by commas. Hashtable
	 * enumeration order decides the order, and the result can differ from what setTopicList
	 * received.
	 */
	public String getTopicList() {
		topicString = "";
		java.util.Enumeration e = jmsManager.getTopics().keys();		
		while (e.hasMoreElements()) {
			if (topicString.length() > 0) {
				topicString = topicString + ",";
			}
			topicString = topicString + (String)e.nextElement();
		}
		return topicString;
	}
	
	public void setQueueList(String s) throws Exception {
		if (s != null)
			queueString = s;
		else queueString = DEFAULT_QUEUE_DEST;
		queueList = new java.util.Vector();
		java.util.StringTokenizer t = new java.util.StringTokenizer(queueString, ",");
		while (t.hasMoreTokens())
			queueList.addElement(t.nextToken());
	}
	
	public String getQueueList() {
	    queueString = "";
		java.util.Enumeration e = jmsManager.getQueues().keys();
		while (e.hasMoreElements()) {
			if (queueString.length() > 0) {
				queueString = queueString + ",";
			}
			queueString = queueString + (String)e.nextElement();
		}
		return queueString;
	}
		
	/**
	 * To get the MessageService's name
	 */
	public String getServiceName() {
		return serviceName;
	}
	
	/**
	 * Errors are printed and turned into false, so management callers get a status flag rather
	 * than an exception.
	 */
	public boolean deleteDestination(String r_name) {
		try {
			jmsManager.deleteDestination(r_name);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean createTopic(String r_name) {
		try {
			jmsManager.createTopic(r_name);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean createQueue(String r_name) {
		try {
			jmsManager.createQueue(r_name);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Copies both manager tables into new Hashtables, so later creates and deletes do not change
	 * the returned snapshot.
	 */
	public MsgServMetaData getMetaData() {
		MsgServMetaData t_metadata = new MsgServMetaData();
		
		t_metadata.queues = new java.util.Hashtable(jmsManager.getQueues());
		t_metadata.topics = new java.util.Hashtable(jmsManager.getTopics());
		return t_metadata;
	}
	
	protected void startService() throws Exception {
		// Deal with Server configure infomation.
		if (jmsManager == null) {
			jmsManager = JmsManagerImpl.getInstance();
	 	}

		try {
			String url = null;
			// A non-empty URL selects an external server; in the embedded branch url stays null.
			if (JMSServer != null && JMSServer.length() > 0) {
				// Connect to the configured external JMS server
				url = JMSServer;
				jmsManager.start(agentClassName, false, url,
						con_factory, queue_con_factory, topic_con_factory);
			} else {
				jmsManager.start(agentClassName, true, url,
						con_factory, queue_con_factory, topic_con_factory);	
			}
			
			java.util.Enumeration e = null;
			String dest = null;
			// Queues are created before topics. A list that was never set is empty.
			for (e = queueList.elements(); e.hasMoreElements(); ) {
				dest = (String)e.nextElement();
				// The first failing create stops the loop; the exception reaches the catch below.
				jmsManager.createQueue(dest);	
				m_logger.info("Create queue: " + dest);
			}
			
			for (e = topicList.elements(); e.hasMoreElements(); ) {
				dest = (String)e.nextElement();
				jmsManager.createTopic(dest);
				m_logger.info("Create topic: " + dest);
			}
		}
		catch (Exception e) {
			m_logger.error("JmsService start failed!");
			e.printStackTrace();
			// Rethrown after logging so that the service start itself fails.
			throw e;
		}		
	}
	
	protected void stopService() throws Exception {
		jmsManager.stop();
	}
}
