/*
 * Exposes the message service over JMX as a JSR77 resource under one server. Nothing is cached:
 * each attribute getter and setter goes to the linked service through the MBean server. The three
 * destination methods invoke the service's operations of the same name with one String argument.
 * Any JMX failure becomes an IllegalStateException naming the attribute or operation.
 */
package pku.as.management.j2ee;

import javax.management.MBeanServer;

/**
 * The JMS resource: stands for the message service.
 */
public class JMSResource extends J2EEResource implements JMSResourceMBean {
	private JMSResource(MBeanServer mbs, String name, String server, String link) {
		super("JMSResource", name, server, mbs, toObjectName(link));
	}

	/**
	 * creates the resource and registers it with the MBean server
	 */
	public static JMSResource createJMSResource(MBeanServer mbs, String name, String server, String link) {
		// Registered at once, so JMX clients can see the resource when the factory returns; a
		// failed registration throws IllegalStateException.
		JMSResource resource = new JMSResource(mbs, name, server, link);
		resource.register(mbs);
		return resource;
	}

	public String getJMSServer() {
		// The String cast assumes the service reports this attribute as a String.
		return (String) getLinked("JMSServer");
	}

	public void setJMSServer(String server) {
		setLinked("JMSServer", server);
	}

	public String getProviderAgentClass() {
		return (String) getLinked("ProviderAgentClass");
	}

	public void setProviderAgentClass(String className) {
		setLinked("ProviderAgentClass", className);
	}

	public String getConnectionFactory() {
		return (String) getLinked("ConnectionFactory");
	}

	public void setConnectionFactory(String name) {
		setLinked("ConnectionFactory", name);
	}

	public String getQueueConnectionFactory() {
		return (String) getLinked("QueueConnectionFactory");
	}

	public void setQueueConnectionFactory(String name) {
		setLinked("QueueConnectionFactory", name);
	}

	public String getTopicConnectionFactory() {
		return (String) getLinked("TopicConnectionFactory");
	}

	public void setTopicConnectionFactory(String name) {
		setLinked("TopicConnectionFactory", name);
	}

	public String getQueueList() {
		return (String) getLinked("QueueList");
	}

	public void setQueueList(String queues) {
		setLinked("QueueList", queues);
	}

	public String getTopicList() {
		return (String) getLinked("TopicList");
	}

	public void setTopicList(String topics) {
		setLinked("TopicList", topics);
	}

	public Boolean createQueue(String name) {
		// Passes the name with the signature java.lang.String and casts the service's reply to
		// Boolean.
		return (Boolean) invokeLinked("createQueue", name);
	}

	public Boolean createTopic(String name) {
		return (Boolean) invokeLinked("createTopic", name);
	}

	public Boolean deleteDestination(String name) {
		return (Boolean) invokeLinked("deleteDestination", name);
	}
}
