package pku.as.application;

import java.util.ArrayList;

import javax.management.ObjectName;

/**
 * this interface defines the requirements for the J2EE application management.
 */
public interface ApplicationManagerMBean {
    /**
     * return an ArrayList of applications.
     *@return   ApplicationArrayList.
     */
    public ArrayList getAppList();

    /**
     *  deploy the given application.
     *  This method allows deploying ejb-modules including ejb-jars or j2ee-apps.
     * @param fileName file Name.
     * @return ObjectName.
     * @throws ApplicationException.
     */
    ObjectName install(String fileName) throws ApplicationException;

    /**
     * deploy the given application.
     *This method actually maps deploy() to application.
     * @param appName application name.
     * @return   true if succeeds,false otherwise.
     * @throws ApplicationException.
     */
    public boolean deployApp(String appName)
        throws ApplicationException;

    /**
     * undeploy the given application.
     *@param appName application name.
     *@return   true if succeeds,false otherwise.
     * @throws ApplicationException.
     */
    public boolean undeploy(String appName)
        throws ApplicationException;

    /**
     *undeploy given application,then deploy it.
     *@param appName name of application.
     *@return   objectname of application.
     * @throws ApplicationException.
     */
    public ObjectName redeploy(String appName)
        throws ApplicationException;

    /**
     * stop auto deploy.
     *
     */
    public void stopAutoDeploy();

    /**
     * start auto deploy.
     *
     */
    public void startAutoDeploy();
}
