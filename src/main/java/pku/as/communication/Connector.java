package pku.as.communication;

import java.util.Properties;

/**
 * Client side of a protocol. send pushes an outgoing cspiMsg request.
 */
public interface Connector
{
    public void init(Properties prop);
    /**
     * shutdown the connector
     */
    public void release();
    /*
     * send RPC request message out
     */
    public void send(cspiMsg msg)
        throws CommException;
}
