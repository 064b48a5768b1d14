package pku.as.application.container.stateless;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.transaction.Transaction;

import pku.as.application.Application;
import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.Container;
import pku.as.application.container.ContainerException;
import pku.as.communication.cspiMsg;
import pku.as.communication.local.LocalReference;
import pku.as.communication.proxy.CalleeParser;
import pku.as.communication.proxy.CalleeParserException;
import pku.as.metadata.BeanDeploymentInfo;

/**
 * StatelessContainer is a kind of container to manage Stateless Session Beans.
 * <p>
 * Only one type of instance manager is used by StatelessContainer: an instance pool.
 * Operations build in a stateless session bean are straight forward: to locate an instance
 * from the pool, or return the instance after a call to it is finished.
 * <p>
 * An instance is not long associated with an ejb object.
 * Each time an ejb call is issued, the container
 * locates an instance from the instance pool, invoke the method on it
 * and then return it to the pool. 
 * 
 */
public class StatelessContainer extends Container {

	/**
	 * Stays null when the bean class has no public no-argument ejbCreate or ejbRemove.
	 * invokeRemote then skips that call.
	 */
	protected Method createMethod = null;
	protected Method removeMethod = null;

	/**
	 * Constructor
	 * <p>
	 * @param app The application that the container belongs to.
	 * @param beanMetaData The bean meta data
	 */
	public StatelessContainer(
		Application app,
		BeanDeploymentInfo beanMetaData)
		throws ContainerException {
		super(app, beanMetaData);
		try {
			createMethod = m_BDI.getBeanClass().getMethod("ejbCreate", null); //$NON-NLS-1$
			removeMethod = m_BDI.getBeanClass().getMethod("ejbRemove", null); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
		} catch (SecurityException e) {
		}
	}

	/**
	 * Home calls are dispatched by method name. remove(Handle) does nothing, and remove by primary
	 * key is refused through the message. Any other name returns with no result set.
	 */
	protected void invokeHome(boolean isLocal, cspiMsg msg) 
            throws ContainerException
	{
 
		Method m = msg.m_targetMethod;
		String t_methodName = m.getName();
		try {
			if (t_methodName.compareTo("create") == 0) { //$NON-NLS-1$
			    create(isLocal, msg);
			} else if (t_methodName.compareTo("remove") == 0) { //$NON-NLS-1$
				// This assumes remove takes exactly one parameter.
				Class t_paramType = msg.m_paramTypes[0];
				if (!javax.ejb.Handle.class.isAssignableFrom(
					t_paramType)) {
					// deny remove method by primary key
					msg.exception(
						new javax.ejb.RemoveException("Method remove(primaryKey) is denied here")); //$NON-NLS-1$
				}
			} else if (t_methodName.compareTo("getEJBMetaData") == 0) { //$NON-NLS-1$
				getEJBMetaData(isLocal, msg);
			}
		} catch (InvocationTargetException ite) {
			throw new ContainerException(ite);
		}

	}

	protected void invokeRemote(
		CalleeParser callee,
		cspiMsg msg) 
            throws ContainerException 
	{
		Method m = msg.m_targetMethod;
		try {
			// EJBObject and EJBLocalObject methods are answered by the container alone, without a
			// pooled instance. remove does nothing because no instance is tied to the object.
			if ((m.getDeclaringClass() == javax.ejb.EJBObject.class)
				|| (m.getDeclaringClass() == javax.ejb.EJBLocalObject.class)) {
				if (m.getDeclaringClass() == javax.ejb.EJBObject.class) {
					String t_methodName = m.getName();
					if (t_methodName.equals("remove")) { //$NON-NLS-1$
					}
                    else if (t_methodName.equals("getEJBHome"))
                    { //$NON-NLS-1$
                        // If getEJBHome fails, the error is dropped and no return value is set.
                        try {
                            msg.m_returnValue = 
                                m_ejbContext.getEJBContext().getEJBHome();
                            msg.m_returnType = 
                                Class.forName("javax.ejb.EJBHome");
                        }
                        catch (Exception e){}

                    }
					else if (t_methodName.equals("getPrimaryKey")) { //$NON-NLS-1$
						msg.exception(
							new java.rmi.RemoteException(
								"The primary key of session bean is anonymous to client.")); //$NON-NLS-1$
					} 
				} else if (
					m.getDeclaringClass() == javax.ejb.EJBLocalObject.class) {
					String t_methodName = m.getName();
					if (t_methodName.equals("remove")) { //$NON-NLS-1$
					} else if (t_methodName.equals("getEJBLocalHome")) { //$NON-NLS-1$
						msg.m_returnValue =
							m_ejbContext.getEJBContext().getEJBLocalHome();
						msg.m_returnType =
							Class.forName("javax.ejb.EJBLocalHome"); //$NON-NLS-1$
					} else if (t_methodName.equals("getPrimaryKey")) { //$NON-NLS-1$
						msg.exception(
							new Exception(
								"The primary key of session bean is anonymous to client.")); //$NON-NLS-1$
					}
				}
				return;
			}
	
			
			// Maps the interface method to the bean class method that implements it.
			Method beanMethod = (Method) m_BDI.getMethodMapping().get(m);
	
			// deal business methods
			SessionBean bean = null;
			BaseEJBContext entry = null;
			try {
				// Stateless instances have no identity, so any pooled instance serves the call.
				entry = m_instanceManager.fetch(null);
			} catch (NoSuchObjectException e) {
				if (handledException(e, msg)) {
					return;
				}
			}
			// associate the current transaction with the instance
			try {
				Transaction tx = m_tm.getTransaction();
				if (tx != null) {
					entry.setTransaction(tx);
				}
			}
			catch (Exception ex){
			    ex.printStackTrace();
			}
			bean = (SessionBean) entry.getBean();
			// Every business call runs ejbCreate, then the method, then ejbRemove on the same
			// instance. The instance goes back to the pool on every path that leaves through a
			// bean exception.
			if (createMethod != null) {
				try {
					createMethod.invoke(bean, null);
				} catch (InvocationTargetException ce) {
					// put instance back to pool
					m_instanceManager.toPool(entry);
					throw new ContainerException(ce);
				}
			}
			try {
				Object[] args = msg.m_args;
				msg.m_returnValue = beanMethod.invoke(bean, args);
				msg.m_returnType = beanMethod.getReturnType();
			} catch (InvocationTargetException e) {
				// put instance to pool
				m_instanceManager.toPool(entry);
				throw new ContainerException(e);
			}
			if (removeMethod != null) {
				try {
					removeMethod.invoke(bean, null);
				} catch (InvocationTargetException ce) {
					// A failing ejbRemove is reported through the message, not thrown. The
					// business return value already set is kept.
					handledException(ce, msg);
					// put instance back to pool
					m_instanceManager.toPool(entry);
					return;
				}
			}
	
			// put instance to pool
			m_instanceManager.toPool(entry);

		} catch (Exception e) {
			// Every failure leaves as a ContainerException. One that already is a
			// ContainerException is rethrown as it is.
			if (e instanceof ContainerException) {
				throw (ContainerException) e;
			} else {
				throw new ContainerException(e);
			}
		}
	}
	
	/**
	 * No bean instance is made here. A local caller gets a LocalReference holding the encoded
	 * callee, and a remote caller gets an IOR packed by the acceptor.
	 */
	protected void create(boolean isLocal, cspiMsg msg)
		throws ContainerException, InvocationTargetException {
		try {
			if (isLocal) {
				CalleeParser callee =
					new CalleeParser(m_BDI.getEjbName(), m_BDI.getLocalName(), null);
				msg.m_returnValue = new LocalReference(this, m_BDI.getLocalName(), callee.toBytes());
				msg.m_returnType =
					LocalReference.class;
			} else {
				msg.m_returnValue = msg.m_acceptor.packRemote(this, null);
				msg.m_returnType =
					pku.as.communication.iiop.iop.IOR.class;
			}
		} catch (CalleeParserException e) {
			throw new ContainerException(e);
		}
	}	
}
