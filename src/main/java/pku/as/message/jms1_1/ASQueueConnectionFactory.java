/*
 * Adds queue-typed creation to ASConnectionFactory: createQueueConnection returns a new
 * ASQueueConnection, with or without credentials, while the inherited createConnection still
 * returns a plain ASConnection.
 */
package pku.as.message.jms1_1;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

/**
 * ASQueueConnectionFactory is a factory of <code>ASQueueConnection</code>.
*/
public class ASQueueConnectionFactory extends ASConnectionFactory implements QueueConnectionFactory {
	private static final long serialVersionUID = 1L;

	public QueueConnection createQueueConnection() throws JMSException {
        return new ASQueueConnection();
    }

    public QueueConnection createQueueConnection(String UserName, String UserPassword) throws JMSException {
        return new ASQueueConnection(UserName,UserPassword);
    }
}
