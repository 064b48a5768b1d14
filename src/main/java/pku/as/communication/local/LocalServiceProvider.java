/*
 * Plugs the "local" protocol into the service provider framework. getAcceptor returns a fresh
 * LocalAcceptor on every call, and getConnector has none to offer. getGeneratorEngine builds an
 * engine only for local EJB stubs. The acceptor keeps nothing but a port, refuses incoming
 * requests, and answers null or false to every lookup.
 */
package pku.as.communication.local;

import java.rmi.MarshalException;
import java.util.Properties;

import pku.as.application.container.Container;
import pku.as.communication.Acceptor;
import pku.as.communication.CommException;
import pku.as.communication.Connector;
import pku.as.communication.ProtocolMetaData;
import pku.as.communication.ServiceProvider;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.communication.proxy.GeneratorEngine;
import pku.as.communication.proxy.GeneratorException;
import pku.as.metadata.ApplicationInfo;
import pku.as.metadata.ProtocolParser;
import pku.as.utility.AppClassLoader;

/**
 * Local calls go straight from the generated local stubs to the container
 * (LocalUpper), so this provider has no connector and its acceptor has nothing
 * to serve; it generates the local stubs.
 */
public class LocalServiceProvider implements ServiceProvider
{
    /**
     * Used here only to supply the provider description in the unsupported-type error message.
     */
    ProtocolMetaData m_metadata = new ProtocolMetaData("local",
            "Local Service Provider");

    public void init()
    {
    }

    public Acceptor getAcceptor() throws CommException
    {
        // A new acceptor on every call, so acceptors share no state, not even the port.
        return new LocalAcceptor();
    }

    public Connector getConnector() throws CommException
    {
        // Callers must accept null here, since local calls need no connector.
        return null;
    }

    public GeneratorEngine getGeneratorEngine(String _remoteType)
            throws GeneratorException
    {
        // compareTo returning 0 means an exact, case-sensitive match with LOCAL_EJB; a null
        // _remoteType throws NullPointerException here.
        if (_remoteType.compareTo(ProtocolMetaData.LOCAL_EJB) == 0)
            return new GeneratorEngineForLocalEJB();
        // Every other remote type ends here, including remote EJB stubs.
        throw new GeneratorException("Cannot support such remote type: "
                + _remoteType + " of " + m_metadata.getDescription());
    }

    /**
     * The acceptor of an application listing the "local" protocol: local
     * references are bound by the containers themselves, so it does nothing.
     */
    static class LocalAcceptor implements Acceptor
    {
        /**
         * Stays -1 until setPort is called; nothing here opens the port.
         */
        private int m_port = -1;

        public void setUpper(Upper me)
        {
        }

        public void setPort(int port)
        {
            m_port = port;
        }

        public int getPort()
        {
            return m_port;
        }

        public void init(Properties prop)
        {
        }

        public void start()
        {
        }

        public void release()
        {
        }

        public void receiveRequest(cspiMsg msg) throws CommException
        {
            // Any request routed to this acceptor fails, because local calls never pass through an
            // acceptor.
            throw new CommException("local acceptor receives no requests");
        }

        public Object getRemoteReference(String RepositoryID, byte[] objectkey)
                throws CommException
        {
            // No reference can be built from a repository id and object key for this protocol.
            return null;
        }

        public void setUp(ProtocolParser p)
        {
        }

        public Object packRemote(Container container, Object primarykey)
        {
            return null;
        }

        public Object packHome(Container container, Object primarykey)
        {
            return null;
        }

        public void unmarshalParameter(cspiMsg message) throws MarshalException
        {
        }

        public void setApplicationMetaData(ApplicationInfo ami, AppClassLoader loader)
        {
        }

        public boolean isAlive()
        {
            // Reports not alive even after start.
            return false;
        }
    }
}
