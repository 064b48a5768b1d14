/*
 * Contract for a JMS provider agent driven by JmsManagerImpl: start connects to or launches the
 * message server, and the getters then supply factories. The MOM getters, including the XA
 * variants, serve the server's own use, and the plain getters give the factories bound for
 * ordinary JMS clients. The destination methods create and remove queues and topics by name.
 */
package pku.as.message.admin.agent;

import javax.jms.ConnectionFactory;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnectionFactory;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnectionFactory;

/**
 * Interface for JMS Provider Agent
 */

public interface IJMSProviderAgent {
  /**
   * JmsManagerImpl treats any exception from start as a failed attempt and may call start again on
   * a new agent.
   */
  public void start(boolean isMOMEmbeded, String url) throws Exception;

  public void stop();

  //MOM Factories
  public ConnectionFactory getMOMConnectionFactory();

  public QueueConnectionFactory getMOMQueueConnectionFactory();

  public TopicConnectionFactory getMOMTopicConnectionFactory();

  public XAConnectionFactory getMOMXAConnectionFactory();

  public XATopicConnectionFactory getMOMXATopicConnectionFactory();

  public XAQueueConnectionFactory getMOMXAQueueConnectionFactory();

  //Non-XA Factories
  public ConnectionFactory getConnectionFactory();

  public QueueConnectionFactory getQueueConnectionFactory();

  public TopicConnectionFactory getTopicConnectionFactory();

  //Dest Mgmt
  public Queue createQueue(String name) throws Exception;

  public Topic createTopic(String name) throws Exception;

  public void deleteDestination(String name) throws Exception;
}
