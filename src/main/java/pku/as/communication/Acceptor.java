/*
 * Contract for the server side of one protocol. An acceptor is configured with properties, a port
 * and protocol metadata, and is started and released like a thread. It hands each incoming message
 * to its Upper through receiveRequest and builds the references clients use to reach a container's
 * remote or home interface.
 */
package pku.as.communication;

import java.rmi.MarshalException;
import java.util.Properties;

import pku.as.application.container.Container;
import pku.as.communication.proxy.CalleeParserException;
import pku.as.metadata.ApplicationInfo;
import pku.as.metadata.ProtocolParser;
import pku.as.utility.AppClassLoader;

public interface Acceptor
{
    /**
     * set Upper of Acceptor
     */
    public void setUpper(Upper me);

    /**
     * set p_acceptorPort
     */
    public void setPort(int port);

    public int getPort();

    /**
     * initAcceptor
     */
    public void init(Properties prop);

    /**
     * start threads
     */
    public void start();

    /**
     * shutdown threads
     */
    public void release();   

    /**
     * receive a request
     */
    public void receiveRequest(cspiMsg msg)
        throws CommException;


    public Object getRemoteReference(String RepositoryID, byte[] objectkey)
            throws CommException;

    public void setUp(ProtocolParser p);

    public Object packRemote(Container container, Object primarykey)
            throws CalleeParserException;

    public Object packHome(Container container, Object primarykey)
            throws CalleeParserException;

    /**
     * In the IIOP acceptor this parses the message's callee key and passes the message to the
     * skeleton class named after that key's interface.
     */
    public void unmarshalParameter(cspiMsg message)
            throws MarshalException;

    public void setApplicationMetaData(ApplicationInfo ami,AppClassLoader loader);
    
    /*
     * Is this thread alive, and not to be released
     */
    public boolean isAlive();
}
