package pku.as.management;

import javax.management.ObjectName;

import pku.as.kernel.mbean.ServiceMBean;

/**
 * <p>
 * Title: the MBean interface of JSR77Manager
 * </p>
 * <p>
 * Description: the manager to register JSR77 Mbeans
 * </p>
 */
public interface JSR77ManagerMBean extends ServiceMBean {
    /**
     * Operations exposed through JMX. All of them report failure by returning false and never
     * throw.
     */
    public boolean deploy(String name);

    /**
     * obj must be the ObjectName of an already registered J2EEApplication.
     */
    public boolean undeploy(ObjectName obj);

    public boolean redeploy(ObjectName obj);

    public boolean createResource(ObjectName s_objName);

    public boolean removeResource(ObjectName s_objName);
}
