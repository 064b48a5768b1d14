package pku.as.application.container;

import pku.as.kernel.mbean.ServiceMBean;

/**
 * Interface definition of Container MBean.
 */
interface ContainerMBean extends ServiceMBean
{
}
