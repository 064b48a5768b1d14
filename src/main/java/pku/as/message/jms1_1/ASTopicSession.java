/*
 * Implements a topic session that does not create the underlying provider session until a
 * publisher, subscriber, topic, temporary topic or unsubscribe call first needs it, all of them
 * going through getMOMSession. When built for a global transaction, that session comes from an XA
 * session whose XAResource is enlisted in the transaction obtained from tm, and this object
 * registers itself as that transaction's synchronization. Otherwise a plain topic session is
 * created with the transacted flag and acknowledge mode given to the constructor. Once the
 * inherited session field is set, it is reused for every later call.
 */
package pku.as.message.jms1_1;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

public class ASTopicSession
    extends ASSession
    implements javax.jms.TopicSession {

  /**
   * Constructor for the global-transaction path; it takes no transacted flag or acknowledge mode
   * because createXATopicSession, used later, accepts neither.
   */
  public ASTopicSession(boolean isInGlobalTransaction,
                        ASTopicConnection tConn, TopicConnection MOMTopicConn) {
    super(isInGlobalTransaction, tConn, MOMTopicConn);
    super.m_logger.setPrefix("ASTopicSession");
  }
  public ASTopicSession(boolean isInGlobalTransaction, ASTopicConnection tConn,
                        TopicConnection MOMTopicConn, boolean transacted,
                        int acknowledgeMode) {
    super(isInGlobalTransaction, tConn, MOMTopicConn, transacted,
          acknowledgeMode);
    super.m_logger.setPrefix("ASTopicSession");
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws
      JMSException {
    return getMOMSession().createDurableSubscriber(topic, name);
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name,
      String messageSelector, boolean
      noLocal) throws JMSException {
    return getMOMSession().createDurableSubscriber(
        topic, name, messageSelector, noLocal);
  }

  public javax.jms.TopicPublisher createPublisher(Topic topic) throws
      JMSException {
    // The cast is needed because getMOMSession is declared to return Session, which has no
    // createPublisher or createSubscriber, whereas createDurableSubscriber, createTopic,
    // createTemporaryTopic and unsubscribe exist on Session and need none.
    return ( (javax.jms.TopicSession) getMOMSession()).createPublisher(topic);
  }

  public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
    return ( (javax.jms.TopicSession) getMOMSession()).createSubscriber(topic);
  }

  public TopicSubscriber createSubscriber(Topic topic, String messageSelector,
                                          boolean noLocal) throws JMSException {
    return ( (javax.jms.TopicSession) getMOMSession()).createSubscriber(topic,
        messageSelector, noLocal);
  }

  public TemporaryTopic createTemporaryTopic() throws JMSException {
    return getMOMSession().createTemporaryTopic();
  }

  public Topic createTopic(String topicName) throws JMSException {
    return getMOMSession().createTopic(topicName);
  }

  public void unsubscribe(String name) throws JMSException,
      InvalidDestinationException {
    getMOMSession().unsubscribe(name);
  }

  // Returns the existing MOM session, creating one if there is none yet
  protected Session getMOMSession() throws JMSException {
    // Once set, the session is returned on every later call without checking whether the
    // transaction it was enlisted in is still current.
    if (session != null)
      return (javax.jms.TopicSession) session;
    return createTopicSession();
  }

  private javax.jms.TopicSession createTopicSession() throws JMSException {
    if (super.isInGlobalTransaction) {
      Transaction trans = null;

      try {
        // A SystemException here is only logged, leaving trans null so the check below turns it
        // into a JMSException.
        trans = tm.getTransaction();
        m_logger.debug("trans="+trans);
      }
      catch (SystemException e) {
        m_logger.error("cannot get Transaction");
        e.printStackTrace();
      }
      if (trans == null) {
        throw new javax.jms.JMSException(
            "Fatal error: ASTopicSession instance  can not get transaction!");

      }

      // The XA session is created before currentTX is examined, so an already set currentTX is
      // only logged and is then overwritten by trans.
      XSession = ( (javax.jms.XATopicConnection) MOMConn).
          createXATopicSession();
      if (currentTX != null) {
        m_logger.error("Transaction already exist!");
      }
      currentTX = trans;
      xaResource = XSession.getXAResource();

      // Enlist or registration failures are logged, the XA session is closed and the failure is
      // rethrown as a JMSException, so no session is returned and txEnded keeps its prior value.
      try {
        m_logger.debug("Enlist xresource in ASTopicSession!");
        currentTX.enlistResource(xaResource);
        trans.registerSynchronization(this);
        // txEnded is reset only after both enlistment and synchronization registration have
        // succeeded.
        txEnded = false;
      }
      catch (SystemException se) {
        m_logger.error("Error in createTopicMOMSession:" + se);
        throw enlistFailed("Error in createTopicMOMSession:" + se);
      }
      catch (RollbackException re) {
        m_logger.error("Error in createTopicMOMSession:" + re);
        throw enlistFailed("Error in createTopicMOMSession:" + re);
      }

      // The session handed out is the topic session taken from the enlisted XA session, and
      // conn.addXASession is reached only when enlistment succeeded.
      session = ( (javax.jms.XATopicSession)XSession).getTopicSession();
      conn.addXASession();
    }
    else {
      // Non-XA path: the plain connection receives the transacted flag and acknowledge mode stored
      // by the five-argument constructor.
      session = ( (TopicConnection) MOMConn).createTopicSession(super.
          transacted,
          super.acknowledgeMode);
    }
    return (javax.jms.TopicSession) session;
  }


}
