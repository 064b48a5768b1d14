/*
 * Management interface of a mail service: the user and JNDI name can be read and set, the password
 * can only be set, and the properties can only be read.
 */
package pku.as.mail;

import java.util.Properties;

import pku.as.kernel.mbean.ServiceMBean;

public interface JavaMailServiceMBean extends ServiceMBean {
	String getUser() throws Exception;

	void setUser(String user) throws Exception;

	String getJNDIName() throws Exception;

	void setJNDIName(String jndiName) throws Exception;

	void setPassword(String password) throws Exception;

	Properties getProperties() throws Exception;

}
