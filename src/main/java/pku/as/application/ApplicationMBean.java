package pku.as.application;

import java.util.List;

import pku.as.kernel.mbean.ServiceMBean;
import pku.as.metadata.ApplicationInfo;

/**
 * The MBean interfcae for the Application objects.
 * Java Management Extension is expressed.
 */

public interface ApplicationMBean extends ServiceMBean 
{
    /**
     * Get the application name.
     *
     * @return The application name
     */
    String getAppName();
    
    /**
     * deploy the application (build its containers)
     */
    void deploy() throws ApplicationException;
    
    /**
     * undeploy the application
     */
    void undeploy() throws ApplicationException;
    
    /**
     * redeploy the application
     */
    void redeploy() throws ApplicationException;
    
    /**
     * get the info of the application
     *
     * @return infomation of the application
     */
    ApplicationInfo getAppInfo() throws ApplicationException;
    
    /**
     * get the ejbjarmodule from the specified application
     */
    List getEjbJarModule() throws ApplicationException;
    
    /**
     * get the webjarmodule from the specified application
     */
    List getWebJarModule() throws ApplicationException;
    
    /**
     * get the EJB list from the specified module
     */
    List getEJBListByModule(String moduleName);
}
