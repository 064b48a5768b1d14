/*
 * Management interface for the message service: getter and setter pairs for the server URL,
 * provider agent class, connection-factory names and destination lists, plus operations that
 * create, delete and describe destinations.
 */
package pku.as.message;

import pku.as.kernel.mbean.ServiceMBean;
import pku.as.message.admin.JmsManager;

/*
 * JmsMBean Interface.
 */
public interface JmsServiceMBean extends ServiceMBean {
	
	/**
	 * To get the MessageService's name
	 */
	public String getServiceName();
	
	/**
	 * JMS Server URL
	 */
	public String getJMSServer();
	public void setJMSServer(String s) throws Exception;
	
	
	/**
 	 * The provider agent implementor class name.
	 */
	public String getProviderAgentClass();
	public void setProviderAgentClass(String s);
	
	/**
	 * The JMSProvider's JndiName of the ConnectionFactory
	 */
	public String getConnectionFactory();
	public void setConnectionFactory(String s) throws Exception;
	public String getQueueConnectionFactory();
	public void setQueueConnectionFactory(String s) throws Exception;
	public String getTopicConnectionFactory();
	public void setTopicConnectionFactory(String s) throws Exception;
	
	/**
	 * Returns the current queue names joined by commas, not necessarily the value last passed to
	 * setQueueList.
	 */
	public String getQueueList();
	/**
	 * Takes comma-separated names; in JmsService, null selects the default queue.
	 */
	public void setQueueList(String s) throws Exception;
	
	public String getTopicList();
	public void setTopicList(String s) throws Exception;

    public JmsManager getJmsManager();
    
    public MsgServMetaData getMetaData();
    
    /**
     * In JmsService these return false when the manager call throws.
     */
    public boolean deleteDestination(String r_name);
    public boolean createTopic(String r_name);
    public boolean createQueue(String r_name);
}
