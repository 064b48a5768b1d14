/*
 * Message-driven bean node: its factory hands the type MessageDrivenBean and the bean name to the
 * superclass.
 */
package pku.as.management.j2ee;

public class MessageDrivenBean extends EJB implements MessageDrivenBeanMBean {
	private MessageDrivenBean(String ejbName) {
		super("MessageDrivenBean", ejbName);
	}

	public static MessageDrivenBean createMessageDrivenBean(String ejbName) {
		return new MessageDrivenBean(ejbName);
	}
}
