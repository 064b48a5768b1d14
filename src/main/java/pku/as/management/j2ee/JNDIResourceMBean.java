/*
 * The JNDI resource exposes only the common resource attributes.
 */
package pku.as.management.j2ee;

public interface JNDIResourceMBean extends J2EEResourceMBean {
}
