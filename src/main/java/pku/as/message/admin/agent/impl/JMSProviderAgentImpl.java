package pku.as.message.admin.agent.impl;

import javax.jms.ConnectionFactory;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnectionFactory;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnectionFactory;

import pku.as.logger.Log;
import pku.as.message.admin.agent.IJMSProviderAgent;

/**
 * Base class of the JMS provider agents. A concrete agent starts or connects to its provider
 * and fills the factory fields below; the getters hand them out.
 */
public abstract class JMSProviderAgentImpl implements IJMSProviderAgent
{
	protected Log m_logger = new Log("JMSProviderAgent");

	// true when the provider runs inside this server
	protected boolean isMOMEmbeded = false;

	// MOM factories, used by the server's own AS* wrappers
	protected ConnectionFactory momcf = null;
	protected QueueConnectionFactory momqcf = null;
	protected TopicConnectionFactory momtcf = null;
	protected XAConnectionFactory momxacf = null;
	protected XATopicConnectionFactory momxatcf = null;
	protected XAQueueConnectionFactory momxaqcf = null;

	// non-XA factories for pure JMS clients
	protected ConnectionFactory cf = null;
	protected QueueConnectionFactory qcf = null;
	protected TopicConnectionFactory tcf = null;

	/**
	 * Every getter returns null until a subclass's start assigns the fields.
	 */
	public ConnectionFactory getMOMConnectionFactory()
	{
		return momcf;
	}

	public QueueConnectionFactory getMOMQueueConnectionFactory()
	{
		return momqcf;
	}

	public TopicConnectionFactory getMOMTopicConnectionFactory()
	{
		return momtcf;
	}

	public XAConnectionFactory getMOMXAConnectionFactory()
	{
		return momxacf;
	}

	public XATopicConnectionFactory getMOMXATopicConnectionFactory()
	{
		return momxatcf;
	}

	public XAQueueConnectionFactory getMOMXAQueueConnectionFactory()
	{
		return momxaqcf;
	}

	/**
	 * The JORAM agent makes cf, qcf and tcf the same objects as momcf, momqcf and momtcf, so the
	 * server and plain clients share factory instances.
	 */
	public ConnectionFactory getConnectionFactory()
	{
		return cf;
	}

	public QueueConnectionFactory getQueueConnectionFactory()
	{
		return qcf;
	}

	public TopicConnectionFactory getTopicConnectionFactory()
	{
		return tcf;
	}
}
