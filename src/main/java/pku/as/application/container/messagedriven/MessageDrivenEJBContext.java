/*
 * Context entry for a message-driven bean instance. It installs a MessageDrivenContext
 * implementation built on the inherited EJBContextImpl and performs no checks on the bean's state.
 */
package pku.as.application.container.messagedriven;

import javax.ejb.MessageDrivenContext;

import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.Container;

public class MessageDrivenEJBContext extends BaseEJBContext {
    public MessageDrivenEJBContext(Container con) {
	super(con);
	m_ejbContext = new MessageDrivenContextImpl();
    }

    public void checkBeanState(byte methodCategory)
	    throws IllegalStateException {
    }

    private class MessageDrivenContextImpl extends EJBContextImpl implements
	    MessageDrivenContext {
	public MessageDrivenContextImpl() {

	}

    }
}
