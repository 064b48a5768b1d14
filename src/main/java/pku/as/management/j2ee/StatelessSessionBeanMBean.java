/*
 * Stateless session beans expose only the common bean attributes.
 */
package pku.as.management.j2ee;

public interface StatelessSessionBeanMBean extends EJBMBean {
}
