/*
 * Message-driven beans expose only the common bean attributes.
 */
package pku.as.management.j2ee;

public interface MessageDrivenBeanMBean extends EJBMBean {
}
