package pku.as.datasvc;

import pku.as.kernel.mbean.ServiceMBean;

/**
 * Management interface of the pool manager service.
 */
public interface PoolManagerMBean extends ServiceMBean {
    /**
     * PoolManager returns the fixed name "Pool Manager Service".
     */
    public String getServiceName();
}
