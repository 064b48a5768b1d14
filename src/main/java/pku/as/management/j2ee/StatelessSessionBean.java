/*
 * Stateless session bean node: its factory passes the type StatelessSessionBean and the bean name
 * to the superclass.
 */
package pku.as.management.j2ee;

public class StatelessSessionBean extends EJB implements StatelessSessionBeanMBean {
	private StatelessSessionBean(String ejbName) {
		super("StatelessSessionBean", ejbName);
	}

	public static StatelessSessionBean createStatelessSessionBean(String ejbName) {
		return new StatelessSessionBean(ejbName);
	}
}
