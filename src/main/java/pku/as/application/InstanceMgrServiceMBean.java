package pku.as.application;

import pku.as.kernel.mbean.ServiceMBean;

/**
 * Management interface of the InstanceMgrService: the interval at which each container's
 * instances are reclaimed (TaskInterval) and the idle time after which an instance is passivated
 * (BeanInterval), both in seconds.
 */
public interface InstanceMgrServiceMBean extends ServiceMBean {

    public void setTaskInterval(long tInterval);

    public long getTaskInterval();

    public void setBeanInterval(long bInterval);

    public long getBeanInterval();

    /**
     * garbage collection.
     */
    public void reclaimMem();
}
