/*
 * Stateful session bean node: its factory passes the type StatefulSessionBean and the bean name to
 * the superclass.
 */
package pku.as.management.j2ee;

public class StatefulSessionBean extends EJB implements StatefulSessionBeanMBean {
	private StatefulSessionBean(String ejbName) {
		super("StatefulSessionBean", ejbName);
	}

	public static StatefulSessionBean createStatefulSessionBean(String ejbName) {
		return new StatefulSessionBean(ejbName);
	}
}
