package pku.as.message.admin.util.connection;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

/**
 * Base class of the connection factory wrappers. It obtains the wrapped MOM connection factory
 * on first use and delegates connection creation to it.
 */
public abstract class PKUASConnectionFactoryWraper
       implements ConnectionFactory, Serializable
{
	/**
	 * Filled lazily from getMOMConnectionFactory() on first use, or by the queue and topic
	 * subclasses before they delegate here. Transient, so it is looked up again after
	 * deserialization.
	 */
	protected transient ConnectionFactory MOMConnectionFactory ;

	/**
	 * Returns the MOM factory to wrap, or null if none is available.
	 */
	protected abstract Object getMOMConnectionFactory() ;

	/**
	 * The MOM factory is looked up on the first call and kept for later calls. A missing factory
	 * is not cached, so it is looked up again on the next call.
	 */
	public Connection createConnection() throws JMSException
	{
		// getMOMConnectionFactory() must return a ConnectionFactory or null. Any other type makes
		// this cast throw ClassCastException.
		if ( MOMConnectionFactory == null )
			MOMConnectionFactory = (ConnectionFactory) getMOMConnectionFactory() ;

		// Like the queue and topic wrappers, a missing MOM factory gives a null connection.
		if ( MOMConnectionFactory != null )
			return MOMConnectionFactory.createConnection() ;
		else
			return null ;
	}

	/**
	 * Credentials are passed unchanged to the MOM factory, after the same lazy lookup as
	 * createConnection().
	 */
	public Connection createConnection( String UserName, String UserPassword ) throws JMSException
	{
		if ( MOMConnectionFactory == null )
			MOMConnectionFactory = (ConnectionFactory) getMOMConnectionFactory() ;

		if ( MOMConnectionFactory != null )
			return MOMConnectionFactory.createConnection( UserName, UserPassword ) ;
		else
			return null ;
	}
}
