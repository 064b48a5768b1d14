package pku.as.communication;

/**
 * Receiver set on an Acceptor through setUpper. invoked is called for each message.
 */
public interface Upper
{
    /**
     * the method is called by acceptor
     */
    public void invoked(cspiMsg msg)
        throws CommException;
}
