/*
 * JMX interface of the JMS resource. Paired getters and setters form read-write attributes on the
 * message service. createQueue, createTopic and deleteDestination match no getter or setter
 * pattern, so they appear as operations returning Boolean.
 */
package pku.as.management.j2ee;

/**
 * The attributes and operations are those of the message service.
 */
public interface JMSResourceMBean extends J2EEResourceMBean {
	public String getJMSServer();

	public void setJMSServer(String server);

	public String getProviderAgentClass();

	public void setProviderAgentClass(String className);

	public String getConnectionFactory();

	public void setConnectionFactory(String name);

	public String getQueueConnectionFactory();

	public void setQueueConnectionFactory(String name);

	public String getTopicConnectionFactory();

	public void setTopicConnectionFactory(String name);

	/**
	 * comma list of the queue names
	 */
	public String getQueueList();

	public void setQueueList(String queues);

	public String getTopicList();

	public void setTopicList(String topics);

	public Boolean createQueue(String name);

	public Boolean createTopic(String name);

	public Boolean deleteDestination(String name);
}
