/*
 * Contract for the component that runs the JMS provider, either embedded or at a remote URL. It
 * keeps the named queue and topic tables, creates and deletes destinations, and supplies the
 * provider's plain and XA connection factories.
 */
package pku.as.message.admin;

import java.util.Hashtable;

import javax.jms.ConnectionFactory;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.transaction.TransactionManager;

public interface JmsManager {
	public String getServiceName();
	public TransactionManager getTransactionManager();
	
    public void start(
    		String agentClassName, boolean isMOMEmbeded, String url) throws Exception;
    /**
     * Also takes the JNDI names of the three connection factories; JmsService passes values that
     * may be null.
     */
    public void start(
    		String agentClassName, boolean isMOMEmbeded, String url,
    		String conFactory, String queueConFactory, String topicConFactory) throws Exception;
    public void stop() throws Exception;
    	
    public Queue createQueue(String r_name) throws Exception;
    public Topic createTopic(String r_name) throws Exception;
    /**
     * Keyed by destination name; JmsService reads the keys as Strings.
     */
    public Hashtable getQueues();
    public Hashtable getTopics();
    public void deleteDestination(String r_name) throws Exception;
    
    public javax.jms.XAConnectionFactory getMOMXAConnectionFactory();
	public javax.jms.XATopicConnectionFactory getMOMXATopicConnectionFactory();
	public javax.jms.XAQueueConnectionFactory getMOMXAQueueConnectionFactory();
	
	public ConnectionFactory getMOMConnectionFactory();
	public javax.jms.TopicConnectionFactory getMOMTopicConnectionFactory();
	public javax.jms.QueueConnectionFactory getMOMQueueConnectionFactory();
}
