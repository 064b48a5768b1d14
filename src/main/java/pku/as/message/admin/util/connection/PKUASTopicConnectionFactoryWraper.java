package pku.as.message.admin.util.connection;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

/**
   The PKUASTopicConnectionFactoryWraper class is the base class of topic
   connection factory wrappers. It obtains the wrapped MOM topic connection
   factory on first use and delegates connection creation to it.

   @see javax.jms.ConnectionFactory
   @see javax.jms.TopicConnectionFactory
 */


public abstract class  PKUASTopicConnectionFactoryWraper
       extends PKUASConnectionFactoryWraper
       implements TopicConnectionFactory

{
	/**
	 * Filled lazily from getMOMConnectionFactory() on first use. It is transient, so it is looked
	 * up again after deserialization.
	 */
	protected transient TopicConnectionFactory MOMTopicConnectionFactory ;

    /**
        Create an open TopicConnection through the underlying MOM topic connection factory.

        @return TopicConnection the topic connection, or null if no MOM factory is available.
        @exception JMSException Thrown if JMS fails to create TopicConnection.
        */

	public TopicConnection createTopicConnection() throws JMSException
	{
		// The lookup happens only while the field is null, so every later call reuses the first
		// factory found.
		if ( MOMTopicConnectionFactory == null )
			MOMTopicConnectionFactory = (TopicConnectionFactory) getMOMConnectionFactory() ;

		// When no MOM factory is available the caller gets null instead of an exception.
		if ( MOMTopicConnectionFactory != null )
			return MOMTopicConnectionFactory.createTopicConnection() ;
		else
			return null ;
	}

        /**
        Create an open TopicConnection using the specified User Name and User Password.

        @return TopicConnection the topic connection, or null if no MOM factory is available.
        @exception JMSException Thrown if JMS fails to create TopicConnection.
        */

	public TopicConnection createTopicConnection( String UserName, String UserPassword ) throws JMSException
	{
		if ( MOMTopicConnectionFactory == null )
			MOMTopicConnectionFactory = (TopicConnectionFactory) getMOMConnectionFactory() ;

		if ( MOMTopicConnectionFactory != null )
			return MOMTopicConnectionFactory.createTopicConnection( UserName, UserPassword ) ;
		else
			return null ;
	}
    /**
     * The generic connection path reuses the cached topic factory. It is copied into
     * MOMConnectionFactory before delegating, because the superclass creates the connection from
     * that field.
     */
    public Connection createConnection() throws JMSException
    {
        if (MOMTopicConnectionFactory == null)
            MOMTopicConnectionFactory = (TopicConnectionFactory) getMOMConnectionFactory();
        MOMConnectionFactory = MOMTopicConnectionFactory;
        return super.createConnection();
    }

    public Connection createConnection(String UserName, String UserPassword) throws JMSException
    {
        // Same lazy lookup as above. The assignment below must come before super.createConnection
        // so the superclass sees the topic factory.
        if (MOMTopicConnectionFactory == null){
            MOMTopicConnectionFactory = (TopicConnectionFactory) getMOMConnectionFactory();
        }
        MOMConnectionFactory = MOMTopicConnectionFactory;
        return super.createConnection(UserName, UserPassword);
    }

}
