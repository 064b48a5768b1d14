/*
 * Wraps two connections to an underlying messaging provider, an XA topic connection and a plain
 * topic connection, both made from factories obtained through the inherited jms field. Connection
 * consumers, durable or not, are delegated straight to the plain connection. createTopicSession
 * picks which of the two connections backs a new ASTopicSession by asking the inherited state, at
 * call time, whether a global transaction is active.
 */
package pku.as.message.jms1_1;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.XATopicConnectionFactory;

public class ASTopicConnection
    extends ASConnection
    implements TopicConnection {

  public ASTopicConnection() throws JMSException {
    super(true);
    XATopicConnectionFactory xatcf = jms.getMOMXATopicConnectionFactory();
    MOMXAConn = xatcf.createXATopicConnection();
    TopicConnectionFactory tcf = jms.getMOMTopicConnectionFactory();
    MOMConn = tcf.createTopicConnection();
    m_logger.setPrefix("ASTopicConnection");
  }

  public ASTopicConnection(String user, String passwd) throws JMSException {
    super(true);
    XATopicConnectionFactory xatcf = jms.getMOMXATopicConnectionFactory();
    // As in the no-argument constructor, the XA connection is created without credentials; only
    // MOMConn receives user and password here.
    MOMXAConn = xatcf.createXATopicConnection();
    TopicConnectionFactory tcf = jms.getMOMTopicConnectionFactory();
    MOMConn = tcf.createTopicConnection(user, passwd);
    m_logger.setPrefix("ASTopicConnection");
  }

  public ConnectionConsumer createConnectionConsumer(Topic topic,
      String messageSelector, ServerSessionPool sessionPool,
      int maxMessages) throws JMSException {
    return MOMConn.createConnectionConsumer(topic, messageSelector,
        sessionPool, maxMessages);
  }

  public TopicSession createTopicSession(boolean transacted,
      int acknowledgeMode) throws JMSException {
    // In a global transaction the session is built over the XA connection and the transacted and
    // acknowledgeMode arguments are not passed on; otherwise both are forwarded together with the
    // plain connection.
    if (super.isInGlobalTX()) {
      return new ASTopicSession(true, this, (TopicConnection) MOMXAConn);
    }
    else {
      return new ASTopicSession(false, this, (TopicConnection) MOMConn,
                                transacted, acknowledgeMode);
    }
  }

  public ConnectionConsumer createDurableConnectionConsumer(Topic topic,
      String subscriptionName, String messageSelector,
      ServerSessionPool sessionPool, int maxMessages) throws JMSException {
    return MOMConn.createDurableConnectionConsumer(topic, subscriptionName,
        messageSelector, sessionPool, maxMessages);
  }
}
