/*
 * Management interface that adds setters for the target class and method names, and a getter and
 * setter for the new-thread flag.
 */
package pku.as.usersvc;

import pku.as.kernel.mbean.ServiceMBean;

public interface UserServiceMBean extends ServiceMBean
{
    public abstract void setClassName(String s) throws Exception;

    public abstract void setMethodName(String s) throws Exception;

    public abstract String getInNewThread();

    public abstract void setInNewThread(String s);
}
