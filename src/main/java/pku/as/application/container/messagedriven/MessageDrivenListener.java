/*
 * JMS listener that forwards each message to a MessageContainer within the bean's runtime setting.
 * The constructor picks the CMT or BMT interceptor once, from the deployment info. onMessage sets
 * the bean's class loader on the thread and pushes the deployment info and a fresh
 * EJBContextPlugin onto thread-level stacks. It then runs beforeInvoke, invokeMsg and afterInvoke,
 * and pops both stacks in finally. Exceptions go to the interceptor's handleException and are not
 * thrown back to the caller.
 */
package pku.as.application.container.messagedriven;

import javax.jms.Message;

import pku.as.application.ApplicationManager;
import pku.as.application.container.EJBContextPlugin;
import pku.as.application.interceptor.BMTMessageInterceptor;
import pku.as.application.interceptor.CMTMessageInterceptor;
import pku.as.application.interceptor.MessageInterceptor;
import pku.as.logger.Log;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.MessageDrivenAware;
import pku.as.naming.SmartCtxFactory;

public class MessageDrivenListener implements JMessageListener, Cloneable {
    private MessageContainer m_container = null;
    private BeanDeploymentInfo m_MetaData = null;
    private MessageInterceptor interceptor = null;
    private boolean requireTx = false;
    private Log m_logger = new Log("MessageDrivenListener");

    protected EJBContextPlugin m_ejbCtxPlugin;

    public MessageDrivenListener(MessageContainer p_con) {
	m_container = p_con;
	m_MetaData = m_container.getBDI();

	if (((MessageDrivenAware) m_MetaData).isContainerManagedTx()) {
	    interceptor = CMTMessageInterceptor.getInstance();
	    // Only a transaction attribute code of 1 sets requireTx; every other code, and every BMT
	    // bean, leaves it false.
	    if (((MessageDrivenAware) m_MetaData)
		    .getOnMessageTransactionAttri() == 1)
		requireTx = true;
	} else {
	    interceptor = BMTMessageInterceptor.getInstance();
	}
    }

   
    public Object clone() {
      try {
        // Object.clone makes a shallow copy, so the copy shares the container, deployment info and
        // interceptor with this listener.
        return super.clone();
      }
      catch (CloneNotSupportedException ex) {
        m_logger.error("MessageDrivenListener: CloneNotSupportedException");
        return null;
      }
    }

    public void onMessage(Message message) {
	Thread.currentThread().setContextClassLoader(
		m_container.getBDI().getEJBClassLoader());
	ApplicationManager.pushThreadBDI(m_container.getBDI());
	// A new plugin is built for every message before it is pushed.
	setEjbCtxPlugin();
	SmartCtxFactory.pushPlugin(m_ejbCtxPlugin);
	try {
	    interceptor.beforeInvoke(message, requireTx);
	    m_container.invokeMsg(message);
	    interceptor.afterInvoke(message, requireTx);
	} catch (Exception ex) {
	    try {
		interceptor.handleException(ex);
	    } catch (Exception e) {
		// errors from the exception handler are ignored
	    }
	} finally {
	    // Both pops run even after an exception, keeping the thread stacks balanced with the
	    // pushes above.
	    ApplicationManager.popThreadBDI();
	    SmartCtxFactory.popPlugin();
	}

    }

    protected void setEjbCtxPlugin() {
	m_ejbCtxPlugin = new EJBContextPlugin(m_container.getBDI());
    }

}
