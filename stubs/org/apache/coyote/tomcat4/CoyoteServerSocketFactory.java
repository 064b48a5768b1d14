/*
 * Stand-in for Tomcat 4's Coyote SSL server socket factory (org.apache.coyote.tomcat4.CoyoteServerSocketFactory),
 * because no registry serves the coyote-tomcat4 jar. pku.as.web.tomcat4.Server loads it by name, sets
 * the keystore file and password and hands it to the HTTPS connector; catalina 4.1.36's
 * SSLServerSocketFactory does the work (JKS keystore, TLS sockets).
 */
package org.apache.coyote.tomcat4;

import org.apache.catalina.net.SSLServerSocketFactory;

public class CoyoteServerSocketFactory extends SSLServerSocketFactory {
}
