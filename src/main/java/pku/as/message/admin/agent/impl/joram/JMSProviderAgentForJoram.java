/*
 * Joram agent. start either launches an in-process Joram server and connects as admin in
 * collocated mode, or connects as admin over TCP to a remote host and port. It then creates an
 * anonymous user and a set of factories. The XA factories are local when embedded and TCP when
 * remote; the non-XA factories always use TCP to the host and port, and the plain cf, qcf and tcf
 * are the same objects as the MOM ones. createQueue and createTopic reuse a destination found in
 * JNDI or create one, then grant the anonymous user read and write. start must run before these
 * because they rely on anonymousUser and the admin connection.
 */
package pku.as.message.admin.agent.impl.joram;

import fr.dyade.aaa.agent.AgentServer;

import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.InitialContext;

import org.objectweb.joram.client.jms.Destination;
import org.objectweb.joram.client.jms.admin.AdminModule;
import org.objectweb.joram.client.jms.admin.User;
import org.objectweb.joram.client.jms.local.XALocalConnectionFactory;
import org.objectweb.joram.client.jms.local.XAQueueLocalConnectionFactory;
import org.objectweb.joram.client.jms.local.XATopicLocalConnectionFactory;
import org.objectweb.joram.client.jms.tcp.QueueTcpConnectionFactory;
import org.objectweb.joram.client.jms.tcp.TcpConnectionFactory;
import org.objectweb.joram.client.jms.tcp.TopicTcpConnectionFactory;
import org.objectweb.joram.client.jms.tcp.XAQueueTcpConnectionFactory;
import org.objectweb.joram.client.jms.tcp.XATcpConnectionFactory;
import org.objectweb.joram.client.jms.tcp.XATopicTcpConnectionFactory;

import pku.as.message.admin.agent.IJMSProviderAgent;
import pku.as.message.admin.agent.impl.JMSProviderAgentImpl;

/**
 * Agent to handle destination management for JORAM
 */

public class JMSProviderAgentForJoram extends JMSProviderAgentImpl implements IJMSProviderAgent
{
	// anonymous user
	private User anonymousUser = null;

	public JMSProviderAgentForJoram()
	{
        m_logger.info("JMS provider is JORAM");
	}

	/* (non-Javadoc)
	 * @see pku.as.message.admin.agent.IJMSProviderAgent#start(boolean, java.lang.String)
	 */
	public void start(boolean isMOMEmbeded,String url) throws Exception
	{
      // Defaults used in embedded mode, where the TCP factories below still point at this host and
      // port.
      String jms_host = "localhost";//host set as "localhost"  for embeded MOM
      int jms_port = 16010;//port set as "16010" for embeded MOM

      if (isMOMEmbeded) // using embeded JORAM MOM
      {
        this.isMOMEmbeded = true;
        // startMOM catches its own exceptions, so this call does not throw even when the server
        // fails to start.
        startMOM();
        //collocated connect
        AdminModule.collocatedConnect(System.getProperty("joram.admin.user", "root"),
            System.getProperty("joram.admin.password", "root"));
      }
      else // using remote JORAM
      {
        if (url != null && url.length() > 0)
        {
          // Example: "mq.local:16400" gives indexOf 8, index 9, host "mq.local" and port 16400; a
          // url with no colon makes substring(0, -1) throw, and a non-numeric port throws
          // NumberFormatException, each counting as a failed attempt for the manager.
          int index = url.indexOf(":") + 1;
          jms_host = url.substring(0, index - 1);
          jms_port = Integer.parseInt(url.substring(index));

          //admin-connect
          m_logger.info("Connectting to JORAM at "+jms_host + ":"+jms_port);
          AdminModule.connect(jms_host, jms_port, System.getProperty("joram.admin.user", "root"),
              System.getProperty("joram.admin.password", "root"), 100);
        } else
        {
          // A missing url in remote mode throws, which the manager's loop retries and finally
          // rethrows.
          m_logger.error("connectting to JORAM error!");
          m_logger.error("JORAM url must be set when isMOMEmbeded==false!");
          throw new Exception("Start JMS provider failed!");
        }
      }
      // Created on each start; createQueue and createTopic grant this user access to every
      // destination they return.
      anonymousUser = User.create("anonymous", "anonymous");

      //create MOM XA Connection factories
      if(isMOMEmbeded==true)
      {
         // Embedded mode uses in-process XA factories; remote mode uses TCP XA factories.
         momxacf = XALocalConnectionFactory.create();
         momxatcf = XATopicLocalConnectionFactory.create();
         momxaqcf = XAQueueLocalConnectionFactory.create();
      }
      else
      {
         momxacf = XATcpConnectionFactory.create(jms_host, jms_port);
         momxatcf = XATopicTcpConnectionFactory.create(jms_host, jms_port);
         momxaqcf = XAQueueTcpConnectionFactory.create(jms_host, jms_port);
      }

      //create Non XA Connection factories
      momcf = TcpConnectionFactory.create(jms_host, jms_port);
      momqcf = QueueTcpConnectionFactory.create(jms_host, jms_port);
      momtcf = TopicTcpConnectionFactory.create(jms_host, jms_port);

      // The plain factories are aliases of the MOM ones, not separate objects.
      cf = momcf;
      qcf = momqcf;
      tcf = momtcf;
    }

	/* (non-Javadoc)
	 * @see pku.as.message.admin.agent.IJMSProviderAgent#stop()
	 */
	public void stop()
	{
		// Only a server this agent launched is stopped; a remote server is left running.
		if (isMOMEmbeded)
		{
			m_logger.info("Try to stop JORAM...");
			fr.dyade.aaa.agent.AgentServer.stop();
			m_logger.info("JORAM stopped!");
		}
	}

	/**
	 * create a queue destination in JORAM
	 * @param name
	 * @return the queue found in JNDI or newly created
	 */
	public Queue createQueue(String name) throws Exception
	{
		org.objectweb.joram.client.jms.Queue queue = null;
        try{
          InitialContext ictx = new InitialContext();

          // Looks up the bare name in a new default context; any failure, such as an unbound name
          // or a different type, falls through to creating the queue.
          queue = (org.objectweb.joram.client.jms.Queue)ictx.lookup(name);
          if(queue==null)
            queue = org.objectweb.joram.client.jms.Queue.create(name);
        }
        catch(Exception e)
        {
          queue = org.objectweb.joram.client.jms.Queue.create(name);
        }

        // The anonymous user gets write and read rights on every call, whether the queue was found
        // or created.
        queue.setWriter(anonymousUser);
        queue.setReader(anonymousUser);
		return queue;
	}

	/**
		 * create a topic destination in JORAM
		 * @param name
		 * @return the topic found in JNDI or newly created
		 */
	public Topic createTopic(String name) throws Exception
	{
        org.objectweb.joram.client.jms.Topic topic = null;
        try{
          InitialContext ictx = new InitialContext();

          // Same lookup-or-create flow as createQueue, applied to topics.
          topic = (org.objectweb.joram.client.jms.Topic)ictx.lookup(name);
          if(topic==null)
            topic = org.objectweb.joram.client.jms.Topic.create(name);
        }
        catch(Exception e)
        {
          topic = org.objectweb.joram.client.jms.Topic.create(name);
        }

        topic.setWriter(anonymousUser);
        topic.setReader(anonymousUser);
		return topic;
	}

	public void deleteDestination(String name) throws Exception
	{
      try{
        InitialContext ictx = new InitialContext();
        // A failed lookup or delete is logged and swallowed, so the manager goes on to unbind and
        // forget the name even if nothing was deleted.
        Destination dest=(Destination)ictx.lookup(name);
        dest.delete();
      }
      catch(Exception e)
      {
        m_logger.error("delete message destination error!");
        e.printStackTrace();
      }
	}

	/**
	 * Start the MOM server.
	 */
	private void startMOM() throws Exception
	{
		m_logger.info("Start JORAM...");
		try
		{
			// Defaults the Transaction property only when it is unset, so a value set elsewhere
			// wins.
			if (System.getProperty("Transaction") == null)
				System.setProperty(
					"Transaction",
					"fr.dyade.aaa.util.NullTransaction");


		    String ah =System.getProperty("ConfigHome");
		    String a3config_dir=System.getProperty("fr.dyade.aaa.agent.A3CONF_DIR");

		    // When no config directory is set, one is derived from ConfigHome plus "jms/joram" and
		    // stored back as a system property.
		    if(a3config_dir==null)
            {
              a3config_dir=ah+System.getProperty("file.separator")+ "jms/joram";
              System.setProperty("fr.dyade.aaa.agent.A3CONF_DIR", a3config_dir);
            }
		    m_logger.debug("a3config_dir= " + a3config_dir);

			AgentServer.init(
				(short) 0,
				"s0",
				null);

			AgentServer.start();
			m_logger.info("wait for the JORAM to start...");
			// Fixed 500 ms pause before the caller's collocated admin connect.
			Thread.sleep(500);
		}
		catch (Exception exc)
		{
			// Any startup failure is logged and printed but not rethrown.
			m_logger.error("Start JORAM failed!");
			exc.printStackTrace();
		}
	}
}
