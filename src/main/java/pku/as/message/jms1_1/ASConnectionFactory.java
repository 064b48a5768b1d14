/*
 * Hands out a new ASConnection on each call; the factory holds no state, so it can be serialized,
 * and each connection opens its own pair of MOM connections.
 */
package pku.as.message.jms1_1;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

public class ASConnectionFactory implements ConnectionFactory, Serializable {

	private static final long serialVersionUID = 1L;

	public ASConnectionFactory() {

    }
    
   
    public Connection createConnection() throws JMSException {
        return new ASConnection();
    }

    public Connection createConnection(String UserName, String UserPassword) throws JMSException {
        return new ASConnection(UserName,UserPassword);
    }

}
