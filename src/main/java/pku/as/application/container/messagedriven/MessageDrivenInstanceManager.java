/*
 * Creates message-driven bean instances for BaseInstanceManager. newInstance builds an instance of
 * the container's bean class with its no-argument constructor, wraps it in a
 * MessageDrivenEJBContext and gives the bean that context's MessageDrivenContext before returning
 * the entry.
 */
package pku.as.application.container.messagedriven;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;

import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.BaseInstanceManager;
import pku.as.application.container.Container;

public class MessageDrivenInstanceManager extends BaseInstanceManager {
    public MessageDrivenInstanceManager(Container con) {
	super(con);
    }

    protected BaseEJBContext newInstance() throws Exception {
	Class beanClass = m_container.getBeanClass();
	// A missing bean class fails at once with a NullPointerException naming
	// Container.getBeanClass.
	if (beanClass == null)
	    throw new NullPointerException("Container.getBeanClass");
	MessageDrivenBean bean = null;
	try {
	    bean = (MessageDrivenBean) beanClass.newInstance();

	} catch (Exception e) {
	}

	MessageDrivenEJBContext ctx = new MessageDrivenEJBContext(m_container);
	ctx.setBean(bean);
	try {
	    bean.setMessageDrivenContext((MessageDrivenContext) ctx
		    .getEJBContext());
	    return ctx;
	} catch (Exception e) {
	    throw e;
	}
    }

}
