/*
 * Kernel service named Communication that resolves a protocol id to its shared service provider
 * and returns that provider's acceptor or connector.
 */
package pku.as.communication;

import pku.as.kernel.ServiceBase;

/**
 * 通信服务类
 */

public class CommService
    extends ServiceBase
    implements CommServiceMBean
{
    public String getServiceName()
    {
        return "Communication";
    }
    
    /*
     *  返回所需协议类型的Acceptor
     */
    public Acceptor getAcceptor(String protocolType)
    {
        try
        {
            return ServiceProviderFactory
                    .getServiceProvider(protocolType).getAcceptor();
        }
        catch (CommException ce)
        {
            // A CommException from the factory or provider is logged and becomes a null return, so
            // callers must check for null.
            logger.error(ce.toString());
            return null;
        }
    }
    /*
     *  返回所需协议类型的Connector
     */
    public Connector getConnector(String protocolType)
    {
        try
        {
            return ServiceProviderFactory
                    .getServiceProvider(protocolType).getConnector();
        }
        catch (CommException ce)
        {
            logger.error(ce.toString());
            return null;
        }
    }
}
