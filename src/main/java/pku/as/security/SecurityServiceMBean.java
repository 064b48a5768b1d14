package pku.as.security;

import pku.as.kernel.mbean.ServiceMBean;

/**
 * Management interface of the security service: the ports of the login server and of the
 * EJB security manager (services.xml attributes LSPort and SMPort).
 */
public interface SecurityServiceMBean extends ServiceMBean {
    /**
     * Read when startService() opens the acceptor.
     */
    public void setLSPort(int port);

    public void setSMPort(int port);
}
