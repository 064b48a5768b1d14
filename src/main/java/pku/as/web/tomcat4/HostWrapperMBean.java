/*
 * Management interface of HostWrapper; it inherits everything from DeployerMBean and adds nothing.
 */
package pku.as.web.tomcat4;

import pku.as.kernel.mbean.DeployerMBean;

public interface HostWrapperMBean extends DeployerMBean {}
