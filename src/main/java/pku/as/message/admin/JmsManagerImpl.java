/*
 * Starts a pluggable JMS provider agent, publishes connection factories and destinations in JNDI,
 * and tracks the queues and topics it bound. There is one shared instance. start loads the agent
 * by class name and retries its start, then initConnectionFactories binds three AS wrapper
 * factories and the agent's three plain factories. createQueue and createTopic get a destination
 * from the agent and bind each name once, and deleteDestination undoes this. stop stops the agent
 * and unbinds every name bound here. The destination methods and the getMOM getters dereference
 * agent and ictx, so start must have succeeded before they are called.
 */
package pku.as.message.admin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.jms.ConnectionFactory;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnectionFactory;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;

import pku.as.logger.Log;
import pku.as.message.admin.agent.IJMSProviderAgent;
import pku.as.message.jms1_1.ASConnectionFactory;
import pku.as.message.jms1_1.ASQueueConnectionFactory;
import pku.as.message.jms1_1.ASTopicConnectionFactory;
import pku.as.tx.TxFactory;

/**
 * Implementation for JMS manager
 */

public class JmsManagerImpl implements JmsManager
{
	/**
	 * JNDI names for the AS wrapper factories; having no "java:" prefix, they are bound and
	 * unbound under java:comp/env.
	 */
	private static String QUEUE_CON_FACTORY_AGENT = "JMSAgent_QCF";
	private static String TOPIC_CON_FACTORY_AGENT = "JMSAgent_TCF";
	private static String CON_FACTORY_AGENT = "JMSAgent_CF";

	/**
	 * Names for the agent's plain factories; not final, because the six-argument start can
	 * overwrite them for the whole class, and stop unbinds whatever names they hold at that time.
	 */
	private static String CON_FACTORY = "jms/ConnectionFactory";
	private static String QUEUE_CON_FACTORY = "jms/QueueConnectionFactory";
	private static String TOPIC_CON_FACTORY = "jms/TopicConnectionFactory";

	/**
	 * Sole instance, created on the first getInstance call.
	 */
	private static JmsManagerImpl unique = null;
    /**
     * Static, so the transaction manager fetched on the first start is kept across stop and later
     * starts.
     */
    private static TransactionManager tm=null;

	protected Log m_logger=new Log("JmsManager");
    
	private IJMSProviderAgent agent = null;

	private String serviceName = "JmsService";
	/**
	 * Keys are the names bound by createQueue; stop unbinds each key and deleteDestination checks
	 * membership here.
	 */
	private Hashtable queues = new Hashtable();//name -- queue
	private Hashtable topics = new Hashtable();//name -- topic

	/**
	 * Stays null until start runs, and also stays null if creating the InitialContext fails.
	 */
	private InitialContext ictx = null;

    /**
     * Private, so the only instance is the one handed out by getInstance.
     */
    private JmsManagerImpl()
	{
	}

    public static JmsManager getInstance(){
        // Lazy creation: the first call builds the instance and later calls return that same
        // object.
        if(unique==null)
            unique=new JmsManagerImpl();
        return unique;
    }

    /* (non-Javadoc)
     * @see pku.as.message.admin.JmsManager#getTransactionManager()
     */
    public TransactionManager getTransactionManager(){
        // Null until start has run.
        return tm;
    }

	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#getServiceName()
	 */
	public String getServiceName()
	{
		return serviceName;
	}

	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#stop()
	 */
  public void stop() throws Exception{
    // agent is null if start never loaded one; in that case the unbinding below still runs.
    if(agent!=null)
       agent.stop();

    // Unbinds agent names, then standard names, then each tracked destination; a NamingException
    // from any unbind ends stop early, leaving later names bound and both maps uncleared.
    unbindDirectly(CON_FACTORY_AGENT);
    unbindDirectly(QUEUE_CON_FACTORY_AGENT);
    unbindDirectly(TOPIC_CON_FACTORY_AGENT);
    unbindDirectly(CON_FACTORY);
    unbindDirectly(QUEUE_CON_FACTORY);
    unbindDirectly(TOPIC_CON_FACTORY);

    for (Enumeration enum1 = queues.keys();enum1.hasMoreElements();)
    {
      String name = (String) enum1.nextElement();
      unbindDirectly(name);
    }

    for (Enumeration enum1 = topics.keys();enum1.hasMoreElements();)
    {
      String name = (String) enum1.nextElement();
      unbindDirectly(name);
    }
    // Cleared only after all unbinds succeed, so a restart begins with no tracked destinations.
    queues.clear();
    topics.clear();
  }

  /**
   * Unbinds a name bound by bindDirectly: a "java:" name from the root, any other under
   * comp/env.
   */
  private void unbindDirectly(String name) throws NamingException
  {
    // Example: "jms/QueueConnectionFactory" becomes "java:comp/env/jms/QueueConnectionFactory",
    // while "java:x/y" is used unchanged; this matches how bindDirectly resolves the same name.
    ictx.unbind(name.startsWith("java:") ? name : "java:comp/env/" + name);
  }

	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#start(java.lang.String, boolean, java.lang.String)
	 */
	public void start(String agentClassName, boolean isMOMEmbeded, String url)
			throws Exception
  {
	  // The context is created once per instance; a NamingException is only logged.
	  if (ictx == null)
	  {
		  try
		  {
			  ictx = new InitialContext();
		  }
		  catch (NamingException e)
		  {
			  m_logger.error("NamingException : "+e.getMessage());
		  }
	  }
      if(tm==null)
        tm=TxFactory.getTransactionManager();
      // Attempt count: 2 for an embedded server, 5 for a remote one.
      int retrytimes = 2;

      if(isMOMEmbeded == false)
        retrytimes = 5;//connect to remote JORAM up to 5 times

      for (int i=0;i<retrytimes;i++)
      {
        try
        {
          // A null or empty class name falls back to the Joram agent.
          if (agentClassName == null || agentClassName.length() == 0)
          {
            agentClassName =
                "pku.as.message.admin.agent.impl.joram.JMSProviderAgentForJoram";
          }
          // Each attempt builds a fresh agent instance, so an agent from a failed attempt is
          // replaced.
          Object agentObj = Class.forName(agentClassName).newInstance();
          // A class that is not an IJMSProviderAgent ends start quietly: the error is logged,
          // nothing is thrown, and no factories are bound.
          if (agentObj instanceof IJMSProviderAgent)
          {
            agent = (IJMSProviderAgent) agentObj;

            m_logger.info("***************agent="+agent);
            agent.start(isMOMEmbeded,url);
          }
          else
          {
            m_logger.error("The JMS provider agent class does not implement the interface:" +
                           IJMSProviderAgent.class.getName());
            m_logger.error("Start JMS service failed!");
            return;
          }
          // Leaves the loop on the first successful agent start, so factories are bound once.
          break;
        }
        catch (Exception e)
        {
	      e.printStackTrace();
          // After the last failed attempt the error is logged and thrown, and no factory is bound.
          if(i<retrytimes - 1)
          {
            m_logger.debug("Cannot connect to the JMS Server,now try again...");
            try
            {
              Thread.sleep(2000);
            }
            catch (InterruptedException e1)
            {
              // An interrupted wait is only printed, and the loop goes on to the next attempt.
              e1.printStackTrace();
            }
          }
          else
          {
            m_logger.error("Connect to JMS server failed:"+e);
            throw e;
          }
        }
      }

		// Reached only after an agent has started without an exception.
		initConnectionFactories();
	}

	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#start(java.lang.String, boolean, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void start(
		String agentClassName,
		boolean isMOMEmbeded,
		String url,
		String cf,
		String qcf,
		String tcf)
		throws Exception
	{
		// A null argument keeps the current name; a non-null one replaces the static name for
		// every later call, including stop.
		if (cf != null)
			CON_FACTORY = cf;
		if (qcf != null)
			QUEUE_CON_FACTORY = qcf;
		if (tcf != null)
			TOPIC_CON_FACTORY = tcf;
		this.start(agentClassName,isMOMEmbeded,url);
	}

	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#getTopics()
	 */
	public Hashtable getTopics()
	{
		// Returns the live map rather than a copy, so changes made by a caller alter what stop and
		// deleteDestination see.
		return topics;
	}

	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#getQueues()
	 */
	public Hashtable getQueues()
	{
		return queues;
	}

	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#createQueue(java.lang.String)
	 */
	public Queue createQueue(String name) throws Exception
	{
		// The agent is asked even when the name is already tracked; only the first non-null result
		// for a name is stored and bound, so later calls return the agent's new object while JNDI
		// keeps the first one.
		Queue queue = agent.createQueue(name);
		if (queue != null && !queues.containsKey(name))
		{
			queues.put(name, queue);
			bindDirectly(ictx, name, queue);
		}
		return queue;
	}

	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#createTopic(java.lang.String)
	 */
	public Topic createTopic(String name) throws Exception
	{
		// Same flow as createQueue, applied to topics.
		Topic topic = agent.createTopic(name);
		if (topic != null && !topics.containsKey(name))
		{
			topics.put(name, topic);
			bindDirectly(ictx, name, topic);
		}
		return topic;
	}

	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#deleteDestination(java.lang.String)
	 */
	public void deleteDestination(String name) throws Exception
	{
		// A null or empty name is logged and ignored.
		if(name==null || name.length()==0)
		{
			m_logger.error("Destination is null!");
			return;
		}
		// Only names created through this manager can be deleted; an unknown name is logged and
		// the method returns normally.
		if (!queues.containsKey(name) && !topics.containsKey(name))
		{
			m_logger.error("Destination does not exist" + name);
		}
		else
		{
			try
			{
				// Order: the agent deletes, then the name is unbound, then it is dropped from its
				// map; an exception at any step skips the remaining steps and is only logged.
				agent.deleteDestination(name);
				unbindDirectly(name);
				if (queues.containsKey(name))
				{
					queues.remove(name);
				}
				else if (topics.containsKey(name))
				{
					topics.remove(name);
				}
			}
			catch (Exception e)
			{
				m_logger.error("Can't delete destination: " + name);
			}

		}
	}

	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#getMOMXAConnectionFactory()
	 */
	public XAConnectionFactory getMOMXAConnectionFactory()
	{
		// Delegates to the agent; all getMOM getters require a started agent.
		return agent.getMOMXAConnectionFactory();
	}
	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#getMOMXATopicConnectionFactory()
	 */
	public XATopicConnectionFactory getMOMXATopicConnectionFactory()
	{
		return agent.getMOMXATopicConnectionFactory();
	}
	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#getMOMXAQueueConnectionFactory()
	 */
	public XAQueueConnectionFactory getMOMXAQueueConnectionFactory()
	{
		return agent.getMOMXAQueueConnectionFactory();
	}
	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#getMOMConnectionFactory()
	 */
	public ConnectionFactory getMOMConnectionFactory()
	{
		return agent.getMOMConnectionFactory();
	}
	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#getMOMTopicConnectionFactory()
	 */
	public TopicConnectionFactory getMOMTopicConnectionFactory()
	{
		return agent.getMOMTopicConnectionFactory();
	}
	/* (non-Javadoc)
	 * @see pku.as.message.admin.JmsManager#getMOMQueueConnectionFactory()
	 */
	public QueueConnectionFactory getMOMQueueConnectionFactory()
	{
		return agent.getMOMQueueConnectionFactory();
	}
	/**
	 * init connection factories
	 */
	private void initConnectionFactories()
	{
		// Binds the wrappers first, then the agent's factories; a NamingException stops the
		// remaining binds and is only logged, so start still returns normally with only some names
		// bound.
		try
		{
			m_logger.info("creating and registering connection factories");

		//binding ConnectionFactory,TopicConnectionFactory,QueueConnectionFactory for being used within PKUAS
		  m_logger.info("For being used within PKUAS:");
		  bindDirectly(ictx,CON_FACTORY_AGENT, new ASConnectionFactory());
		  m_logger.info(CON_FACTORY_AGENT);

		  bindDirectly(ictx,TOPIC_CON_FACTORY_AGENT, new ASTopicConnectionFactory());
		  m_logger.info(TOPIC_CON_FACTORY_AGENT);

		  bindDirectly(ictx,QUEUE_CON_FACTORY_AGENT, new ASQueueConnectionFactory());
		  m_logger.info(QUEUE_CON_FACTORY_AGENT);

		//bind standard connection factories for used as a exterior JMS provider
		  m_logger.info("For being used by pure JMS Client:");
		  // With the Joram agent these are the same TCP factory objects that
		  // getMOMConnectionFactory and its siblings return.
		  bindDirectly(ictx, CON_FACTORY,
					   agent.getConnectionFactory());
		  m_logger.info(CON_FACTORY);

		  bindDirectly(ictx,TOPIC_CON_FACTORY,agent.getTopicConnectionFactory());
		  m_logger.info(TOPIC_CON_FACTORY);

		  bindDirectly(ictx, QUEUE_CON_FACTORY, agent.getQueueConnectionFactory());
		}
		catch (NamingException e)
		{
			m_logger.error("cannot rebind connection factory:" + e);
		}
	}

  /**
   * Binds obj under fullName, creating missing sub contexts on the way.
   * @param ctx
   * @param fullName
   * @param obj
   * @throws NamingException
   */
  private void bindDirectly(Context ctx,String fullName,Object obj) throws NamingException
  {
      String name = null;
      Context currentCtx = ctx;

      //delete "java:" if set,access java: subCtx from PKUAS's jndi context
      final String prefix="java:";
      // A "java:" name has its prefix stripped and is resolved from the given root, for example
      // "java:comp/env/x" becomes "comp/env/x"; any other name is resolved inside the comp/env
      // subcontext.
      if (fullName.startsWith(prefix))
      {
        fullName = fullName.substring(prefix.length());
      }
      else	// for access sub ctx of java:comp/env/
      {
        currentCtx = (Context) (ctx.lookup("comp/env"));
      }

      //retrieve the real ctx name and obj name
      int pos = fullName.lastIndexOf("/");

        // Example: "jms/QueueConnectionFactory" gives pos 3, object name "QueueConnectionFactory"
        // and subcontext path "jms".
        if (pos == -1)
        {
          name = fullName;
        }
        else
        {
          name= fullName.substring(pos + 1);
          String ctx_name = fullName.substring(0, pos); // the full sub context of the obj
          StringTokenizer tokenizer = new StringTokenizer(ctx_name, "/");
          while (tokenizer.hasMoreTokens())
          {
            String token = tokenizer.nextToken();

            if (!token.equals(""))
            {
              try
              {
                // Tries to create each path segment; if that throws, for example because the
                // segment already exists, it looks the segment up instead, and an exception from
                // that lookup propagates.
                currentCtx = currentCtx.createSubcontext(token);
              }
              catch (NamingException e)
              {
                currentCtx = (Context) currentCtx.lookup(token);
              }
            }
          }
        }
        // rebind replaces any existing binding, so binding the same name again overwrites the
        // earlier object.
        currentCtx.rebind(name, obj);
  }
}
