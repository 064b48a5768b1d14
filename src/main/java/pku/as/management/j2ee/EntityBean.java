/*
 * Entity bean node: its factory gives the superclass the type EntityBean and the bean name.
 */
package pku.as.management.j2ee;

public class EntityBean extends EJB implements EntityBeanMBean {
	private EntityBean(String ejbName) {
		super("EntityBean", ejbName);
	}

	public static EntityBean createEntityBean(String ejbName) {
		return new EntityBean(ejbName);
	}
}
