package pku.as.application;

import pku.as.kernel.ServiceBase;
import pku.as.utility.concurrent.ClockDaemon;

/**
 * InstanceMgrService is a singleton.
 * Only one instance of this class available at anytime .
*/
public class InstanceMgrService extends ServiceBase implements InstanceMgrServiceMBean {
    /**
     * interval to execute a task.
     */
    private static long m_task_interval;

    /**
     * bean interval in milliseconds.
     */
    public static long m_bean_interval;

    /**
     * scheduler.
     */
    private static ClockDaemon m_cd;

    /**
     * only one instance.
     */
    private static InstanceMgrService m_instance;


    /**
     * construct method.
     */
    public InstanceMgrService() {
    	// Later instances do nothing. getInstanceMgrService still returns the first.
    	if (m_instance != null) return;

    	m_task_interval = 10 * 60 * 1000; // 10 minutes
    	// The second assignment wins, so the default interval is 5 minutes, or 300000 ms.
    	m_task_interval = 5 * 60 * 1000; // 5 minutes

        m_cd = new ClockDaemon();
        m_instance = this;
    }

    /**
     * return a static instance of this class.
     *@return instance of InstanceMgrService.
     */
    public static InstanceMgrService getInstanceMgrService() {
        if (m_instance == null) {
            m_instance = new InstanceMgrService();
        }

        return m_instance;
    }

    //////////////////////////////////////////////////
    ////////////Task methods//////////////////////////
    ////////////(interval in seconds)/////////////////
    //////////////////////////////////////////////////
    public synchronized void setTaskInterval(long tInterval) {
        // Takes seconds and stores milliseconds, for example 30 becomes 30000. Commands that are
        // already registered keep the interval they were given.
        m_task_interval = tInterval * 1000;
    }

    /**
     * return Task interval.
	 *@return interval of Task.
     */
    public long getTaskInterval() {
        // Integer division; a millisecond remainder is dropped.
        return m_task_interval / 1000;
    }

    public synchronized void setBeanInterval(long bInterval) {
        // m_bean_interval starts at 0 until set here. It is a public field that other code may
        // read directly in milliseconds.
        m_bean_interval = bInterval * 1000;
    }

    public long getBeanInterval() {
        return m_bean_interval / 1000;
    }

    /**
     * garbage collection.
     */
    public void reclaimMem() {
        Runtime.getRuntime().gc();
    }

    /**
     * register a command.wait and execute.
     *@param cmd the command.
     *@return handler current register handler.
     */
    public synchronized Object registerCmd(Runnable cmd) {
        // executes the command periodically with the task interval.
        return m_cd.executePeriodically(m_task_interval, cmd, false);
    }

    /**
     * deregister the given command.
     *@param handler the handler returned by registerCmd.
     */
    public synchronized void deRegisterCmd(Object handler) {
        // A null handler is ignored, so a failed registration can be deregistered without a check.
        if (handler != null) {
            ClockDaemon.cancel(handler);
        }
    }


    /*-------------------------
     * ServiceBase's method     
     -----------------------*/
    /**
     * start this service.
     *
     *@throws Exception 
     */
    public void startService() throws Exception {
    }

    /**
     * stop this service.
     */
    public void stopService() {
    }

    /**
     * return the service name.
     *@return String.
     */
    public String getServiceName() {
        return "InstanceMgrService";
    }
}
