/*
 * Base for message-driven containers. It holds the JMS listener registerer and the listener for
 * subclasses, and it makes the create, home and remote invocation hooks do nothing. Delivery of
 * each JMS message is left to subclasses through invokeMsg.
 */
package pku.as.application.container.messagedriven;

import javax.jms.Message;

import pku.as.application.Application;
import pku.as.application.container.Container;
import pku.as.application.container.ContainerException;
import pku.as.communication.cspiMsg;
import pku.as.communication.proxy.CalleeParser;
import pku.as.message.admin.JMSListenerRegisterer;
import pku.as.metadata.BeanDeploymentInfo;

public abstract class MessageContainer extends Container {

    protected JMSListenerRegisterer m_ASConfigForMsg = null;
    protected JMessageListener m_listener = null;

    public MessageContainer(Application app, BeanDeploymentInfo beanMetaData) throws ContainerException {
	super(app, beanMetaData);
    }

    protected void create(boolean isLocal, cspiMsg msg) throws ContainerException {
    }

    protected void invokeHome(boolean isLocal, cspiMsg msg) throws ContainerException {
    }

    protected void invokeRemote(CalleeParser callee, cspiMsg msg) throws ContainerException {
    }

    /**
     * MessageDrivenListener.onMessage calls this for each message it receives, between its
     * interceptor's beforeInvoke and afterInvoke.
     */
    public abstract void invokeMsg(Message msg) throws ContainerException;
}
