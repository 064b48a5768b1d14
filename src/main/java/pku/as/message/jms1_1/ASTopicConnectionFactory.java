/*
 * Factory whose two methods each construct a separate ASTopicConnection, with or without
 * credentials, and that constructor in turn creates its own XA and plain provider connections.
 */
package pku.as.message.jms1_1;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

public class ASTopicConnectionFactory
    extends pku.as.message.jms1_1.ASConnectionFactory
    implements javax.jms.TopicConnectionFactory {

  private static final long serialVersionUID = 1L;

  public ASTopicConnectionFactory() {
  }

  public TopicConnection createTopicConnection() throws JMSException {
    return new ASTopicConnection();
  }

  public TopicConnection createTopicConnection(String userName,
      String password) throws JMSException {
    return new ASTopicConnection(userName, password);
  }
}
