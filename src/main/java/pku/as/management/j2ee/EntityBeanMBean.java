/*
 * Entity beans expose only the common bean attributes, nothing more.
 */
package pku.as.management.j2ee;

public interface EntityBeanMBean extends EJBMBean {
}
