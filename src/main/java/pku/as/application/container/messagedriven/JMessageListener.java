/*
 * JMS message listener type that also exposes a public clone method.
 */
package pku.as.application.container.messagedriven;

import javax.jms.MessageListener;

public interface JMessageListener extends MessageListener{

	Object clone();
}
