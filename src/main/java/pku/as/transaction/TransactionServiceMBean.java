/*
 * Exposes the service name as read-only and the default timeout, JNDI name and TA port as
 * read-write; only setting the timeout declares SystemException.
 */
package pku.as.transaction;

import javax.transaction.SystemException;

import pku.as.kernel.mbean.ServiceMBean;

/**
 * Management interface of the transaction service.
 */
public interface TransactionServiceMBean extends ServiceMBean {
    public String getServiceName();

    public int getDefaultTimeout();
    public void setDefaultTimeout(int timeout) throws SystemException;

    public String getJNDIName();
    public void setJNDIName(String jndiName);

    public int getTAPort();
    public void setTAPort(int port);
}
