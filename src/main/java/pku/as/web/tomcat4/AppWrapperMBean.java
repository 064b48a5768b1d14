/*
 * Marks AppWrapper as a manageable application bean, adding no members.
 */
package pku.as.web.tomcat4;

import pku.as.kernel.mbean.ApplicationMBean;

public interface AppWrapperMBean extends ApplicationMBean {}
