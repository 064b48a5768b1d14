/*
 * The RMI/IIOP resource exposes only the common resource attributes.
 */
package pku.as.management.j2ee;

public interface RMI_IIOPResourceMBean extends J2EEResourceMBean {
}
