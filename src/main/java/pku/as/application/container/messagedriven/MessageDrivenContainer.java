/*
 * Runs message-driven beans. myInit builds a MessageDrivenListener bound to this container and a
 * JMSListenerRegisterer for it; myStart registers it and myStop unregisters it, so myInit must run
 * before myStart for any registration to happen. Each message reaches invokeMsg through the
 * listener. invokeMsg takes an instance, attaches the current transaction, calls ejbCreate,
 * onMessage and ejbRemove in that order, then hands the instance to the pool. Reflection failures
 * in ejbCreate or ejbRemove are logged and do not stop delivery.
 */
package pku.as.application.container.messagedriven;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;

import javax.ejb.MessageDrivenBean;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.transaction.Transaction;

import pku.as.application.Application;
import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.ContainerException;
import pku.as.message.admin.JMSListenerRegisterer;
import pku.as.metadata.BeanDeploymentInfo;

public class MessageDrivenContainer extends MessageContainer {

    public MessageDrivenContainer(Application app, BeanDeploymentInfo beanMetaData)
	    throws ContainerException {
	super(app, beanMetaData);
    }

    public void invokeMsg(Message message) throws ContainerException {
	BaseEJBContext entry = null;
	try {
	    // No object id is given; a NoSuchObjectException is only logged, at debug level.
	    entry = m_instanceManager.fetch(null);
	} catch (NoSuchObjectException e) {
	    m_logger.debug("no such object");
	}

	// attach the current transaction, if any, to the entry.
	try {
	    Transaction t = m_tm.getTransaction();
	    if (t != null) {
		entry.setTransaction(t);
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	// The bean class must implement both MessageDrivenBean and MessageListener, since the instance
	// is cast to each in turn.
	MessageDrivenBean bean = (MessageDrivenBean) entry.getBean();
	// ejbCreate is called before onMessage.
	Method createMethod = null;
	try {
	    // Looked up by reflection on the deployed bean class with no parameters; a class without
	    // ejbCreate leaves createMethod null, and the call is skipped.
	    createMethod = m_BDI.getBeanClass().getMethod("ejbCreate", null);
	} catch (NoSuchMethodException e) {
	    m_logger.error("invokeMsg: " + e.getMessage());
	} catch (NullPointerException e) {
	    m_logger.error("invokeMsg: " + e.getMessage());
	} catch (Exception e) {
	    m_logger.error("invokeMsg: " + e.getMessage());
	}

	if (createMethod != null) {
	    try {
		// An exception thrown by ejbCreate itself arrives wrapped in InvocationTargetException and
		// is only logged, so onMessage still runs.
		createMethod.invoke(bean, null);
	    } catch (IllegalAccessException e) {
		m_logger.error("invokeMsg: " + e.getMessage());
	    } catch (IllegalArgumentException e) {
		m_logger.error("invokeMsg: " + e.getMessage());
	    } catch (InvocationTargetException e) {
		m_logger.error("invokeMsg: " + e.getMessage());
	    } catch (NullPointerException e) {
		m_logger.error("invokeMsg: " + e.getMessage());
	    } catch (ExceptionInInitializerError e) {
		m_logger.error("invokeMsg: " + e.getMessage());
	    } catch (Exception e) {
		m_logger.error("invokeMsg: " + e.getMessage());
	    }

	}

	((MessageListener) bean).onMessage(message);

	// ejbRemove is called after onMessage.
	Method removeMethod = null;
	try {
	    // Same no-argument lookup as for ejbCreate; a missing ejbRemove skips the call.
	    removeMethod = m_BDI.getBeanClass().getMethod("ejbRemove", null);
	} catch (NoSuchMethodException e) {
	    m_logger.error("invokeMsg: " + e.getMessage());
	} catch (NullPointerException e) {
	    m_logger.error("invokeMsg: " + e.getMessage());
	}

	if (removeMethod != null) {
	    try {
		removeMethod.invoke(bean, null);
	    } catch (IllegalAccessException e) {
		m_logger.error("invokeMsg: " + e.getMessage());

	    } catch (IllegalArgumentException e) {
		m_logger.error("invokeMsg: " + e.getMessage());

	    } catch (InvocationTargetException e) {
		m_logger.error("invokeMsg: " + e.getMessage());

	    } catch (NullPointerException e) {
		m_logger.error("invokeMsg: " + e.getMessage());

	    } catch (ExceptionInInitializerError e) {
		m_logger.error("invokeMsg: " + e.getMessage());
	    }
	}

	// StatefulContainer ends a business call with toReady, but here the instance goes through
	// toPool once ejbRemove has run.
	m_instanceManager.toPool(entry);
    }

    public void myInit() throws ContainerException {
	// The listener reads this container's deployment info in its constructor to choose CMT or BMT
	// handling, so the container must already be constructed.
	m_listener = new MessageDrivenListener(this);
	// myStart and myStop check m_ASConfigForMsg for null, so they do nothing until this line has
	// run.
	m_ASConfigForMsg = new JMSListenerRegisterer(this, m_listener);
    }

    public void myStart() throws ContainerException {
	if (m_ASConfigForMsg != null) {
	    try {
		// A registration failure is wrapped in a ContainerException, so starting fails rather than
		// going on without message delivery.
		m_ASConfigForMsg.register();
	    } catch (Exception e) {
		throw new ContainerException("AS Config For Message Failure!",
			e);
	    }
	}
    }

    /**
     * Closes the bean's JMS connection, so no message reaches it after the container stops.
     */
    protected void myStop() {
	if (m_ASConfigForMsg != null) {
	    try {
		// A failure here is logged, not thrown, so stopping goes on.
		m_ASConfigForMsg.unregister();
	    } catch (Exception e) {
		m_logger.error("Closing the JMS connection failed", e);
	    }
	}
    }
}
