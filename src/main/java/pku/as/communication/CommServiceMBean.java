/*
 * Management view of the communication service: the base service bean plus acceptor and connector
 * lookup by protocol id.
 */
package pku.as.communication;

import pku.as.kernel.mbean.ServiceMBean;

public interface CommServiceMBean
    extends ServiceMBean
{
    /*
     *  返回所需协议类型的Acceptor
     */
    public Acceptor getAcceptor(String protocolType);
    /*
     *  返回所需协议类型的Connector
     */
    public Connector getConnector(String protocolType);
}
