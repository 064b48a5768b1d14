package pku.as.message.admin.util.connection;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

/**
 * Base class of queue connection factory wrappers. It obtains the wrapped MOM queue connection
 * factory on first use and delegates connection creation to it.
 */
public abstract class  PKUASQueueConnectionFactoryWraper
       extends PKUASConnectionFactoryWraper
       implements QueueConnectionFactory

{
	/**
	 * Filled lazily from getMOMConnectionFactory() on first use. It is transient, so after
	 * deserialization it is looked up again.
	 */
	protected transient QueueConnectionFactory MOMQueueConnectionFactory ;

        /**
        Create an open QueueConnection through the underlying MOM queue connection factory.

        @return QueueConnection the queue connection, or null if no MOM factory is available.
        @exception JMSException Thrown if JMS fails to create QueueConnection.
        */

	public QueueConnection createQueueConnection() throws JMSException
	{
		// The lookup happens only while the field is null, so once a factory is found it is reused
		// for every later call.
		if ( MOMQueueConnectionFactory == null )
			MOMQueueConnectionFactory = (QueueConnectionFactory) getMOMConnectionFactory() ;

		// A null from the lookup is passed on to the caller as a null connection, not as an
		// exception.
		if ( MOMQueueConnectionFactory != null )
			return MOMQueueConnectionFactory.createQueueConnection() ;
		else
			return null ;
	}

        /**
        Create an open QueueConnection using the specified User Name and User Password.

        @return QueueConnection the queue connection, or null if no MOM factory is available.
        @exception JMSException Thrown if JMS fails to create QueueConnection.
        */

	public QueueConnection createQueueConnection( String UserName, String UserPassword ) throws JMSException
	{
		if ( MOMQueueConnectionFactory == null )
			MOMQueueConnectionFactory = (QueueConnectionFactory) getMOMConnectionFactory() ;

		if ( MOMQueueConnectionFactory != null )
			return MOMQueueConnectionFactory.createQueueConnection( UserName, UserPassword ) ;
		else
			return null ;
	}

    /**
     * Creates a connection through the underlying MOM queue connection factory.
     */

    public Connection createConnection() throws JMSException
    {
        // The generic connection path shares the same cached queue factory. It is published to
        // MOMConnectionFactory so that the superclass creates the connection from it.
        if (MOMQueueConnectionFactory == null)
            MOMQueueConnectionFactory = (QueueConnectionFactory) getMOMConnectionFactory();
        MOMConnectionFactory = MOMQueueConnectionFactory;
        return super.createConnection();
    }

    public Connection createConnection(String UserName, String UserPassword) throws JMSException
    {
        // Same as the no-argument form, except that the credentials are handed on to the
        // superclass.
        if (MOMQueueConnectionFactory == null)
            MOMQueueConnectionFactory = (QueueConnectionFactory) getMOMConnectionFactory();
        MOMConnectionFactory = MOMQueueConnectionFactory;
        return super.createConnection(UserName, UserPassword);
    }

}
