/*
 * Runs entity bean calls that arrive as cspiMsg requests and writes each result back into the
 * message's m_returnValue and m_returnType. Home calls are dispatched by method name to create,
 * remove, find, metadata or other home methods. A call on a bean reference is answered by the
 * container itself for EJBObject and EJBLocalObject methods, and otherwise by the mapped bean
 * method. Instances come from m_instanceManager: calls bound to an identity fetch it by id and
 * give it back with toReady, or with toPool after remove. Create, find and home methods use an
 * unassigned instance from fetch(null) and return it with toPool, except that a successful create
 * keeps it ready under its new key.
 */
package pku.as.application.container.entity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.Handle;
import javax.transaction.Transaction;

import pku.as.application.Application;
import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.Container;
import pku.as.application.container.ContainerException;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.local.LocalReference;
import pku.as.communication.proxy.CalleeParser;
import pku.as.communication.proxy.EJBBaseStub;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.EntityAware;

/**
 * Entity Bean Container
 */

public class EntityContainer extends Container {

	/**
	 * Checks the bean metadata up front, so a missing ejbPostCreate method makes construction of
	 * the container fail instead of a later create call.
	 */
	public EntityContainer(Application app, BeanDeploymentInfo beanMetaData) throws ContainerException {
	    super(app, beanMetaData);
		buildCreateAssurance(beanMetaData);
	}

	/**
	 * Dispatches on the home method's name: a name starting with create or find goes to create or
	 * invokeFindMethod, and an exact remove or getEJBMetaData is handled here. Every other name is
	 * run as a home business method, and any exception, bean exceptions included, reaches the
	 * caller wrapped in ContainerException.
	 */
	protected void invokeHome(boolean isLocal, cspiMsg msg) throws ContainerException {
		Method m = msg.m_targetMethod;
		String t_methodName = m.getName();
		m_logger.debug("invoke home :" + t_methodName);
		try {
			if (t_methodName.startsWith("create")) {
				create(isLocal, msg);
			}
			else if (t_methodName.compareTo("remove") == 0) {
				// remove(Handle) and remove(primary key) share a name, so the declared type of the
				// first parameter chooses the branch.
				Class t_paramType = msg.m_paramTypes[0];
				if ((handleClass == null ? handleClass = loadClass("javax.ejb.Handle") : handleClass).isAssignableFrom(t_paramType)) {
					Handle handle = (Handle) msg.m_args[0];
					// The handle's stub carries an IOR whose object key encodes the bean identity;
					// only its object id is kept, paired with this container's own ejb and home
					// names.
					EJBBaseStub stub = (EJBBaseStub) handle.getEJBObject();
					IOR ior = stub.getIOR();
					CalleeParser parser = new CalleeParser(ior.getIIOPProfile().object_key);
					remove(new CalleeParser(m_BDI.getEjbName(), m_BDI.getHomeName(), parser.getObjectId()));
				}
				else {
					// Otherwise the argument itself is taken as the primary key.
					remove(new CalleeParser(m_BDI.getEjbName(), m_BDI.getHomeName(), msg.m_args[0]));
				}
			} else if (t_methodName.startsWith("find")) {
				invokeFindMethod(isLocal, msg);
			} else if (t_methodName.compareTo("getEJBMetaData") == 0) {
				getEJBMetaData(isLocal, msg);
			} else {
				invokeHomeMethod(msg.m_targetMethod, msg);
			}
		}
		catch (InvocationTargetException ite) {
			throw new ContainerException(ite);
		}
		catch (Exception e) {
			throw new ContainerException(e);
		}
	}

	/**
	 * Serves a call on the single bean reference named by callee's object id.
	 */
	protected void invokeRemote(CalleeParser callee, cspiMsg msg) throws ContainerException {
		Object id = callee.getObjectId();
		m_logger.debug("invoke remote [" + id + "] : " + msg.getMethod().getName());
		Method m = msg.m_targetMethod;
		try {
			// Methods declared on EJBObject or EJBLocalObject are answered by the container and
			// never reach the bean; the class objects go into the static cache on first use.
			if (m.getDeclaringClass() == (ejbObjectClass == null? ejbObjectClass = loadClass("javax.ejb.EJBObject") : ejbObjectClass) ||
				m.getDeclaringClass() == (ejbLocalObjectClass == null? ejbLocalObjectClass = loadClass("javax.ejb.EJBLocalObject") : ejbLocalObjectClass)) {
				if (m.getDeclaringClass() == (ejbObjectClass == null? ejbObjectClass = loadClass("javax.ejb.EJBObject") : ejbObjectClass)) {
					String t_methodName = msg.m_targetMethod.getName();
					if (t_methodName.equals("remove")) {
						try {
							// A remote remove wraps a bean exception in ContainerException,
							// whereas the local branch below passes it to handledException.
							remove(callee);
						} catch (InvocationTargetException ite) {
							throw new ContainerException(ite);
						}
						return;
					}
					if (t_methodName.equals("getEJBHome")) {
						msg.m_returnValue = m_ejbContext.getEJBContext().getEJBHome();
						msg.m_returnType = Class.forName("javax.ejb.EJBHome");
						return;
					}
					// The primary key is the object id itself; execution then falls through to the
					// shared return.
					if (t_methodName.equals("getPrimaryKey")) {
						msg.m_returnValue = id;
					}
				} else if (m.getDeclaringClass() == (ejbLocalObjectClass == null? ejbLocalObjectClass = loadClass("javax.ejb.EJBLocalObject") : ejbLocalObjectClass)) {
					String t_methodName = msg.m_targetMethod.getName();
					if (t_methodName.equals("remove")) {
						try {
							remove(callee);
						} catch (InvocationTargetException ite) {
							handledException(ite, msg);
						}

						return;
					}
					if (t_methodName.equals("getEJBLocalHome")) {
						msg.m_returnValue = m_ejbContext.getEJBContext().getEJBLocalHome();
						msg.m_returnType = Class.forName("javax.ejb.EJBLocalHome");
						return;
					}
					if (t_methodName.equals("getPrimaryKey")) {
						msg.m_returnValue = id;
						return;
					}
				}
				// Any other method of these interfaces returns with no return value set.
				return;
			}
			else {
				// The mapping goes from the interface method the client called to the bean class
				// method that implements it.
				Method beanMethod = (Method) m_BDI.getMethodMapping().
					get(msg.m_targetMethod);

				// Get the context of entity bean instance
				BaseEJBContext entry = null;
				try {
					// fetch(id) yields the context bound to this identity; if there is none,
					// handledException decides whether the call ends here.
					entry = m_instanceManager.fetch(
						id);
				}
				catch (NoSuchObjectException e) {
					if (handledException(e, msg))
						return;
				}

				try {
					// The caller's current transaction, if any, is attached to the instance before
					// the bean method runs.
					javax.transaction.Transaction tx = m_tm.getTransaction();
					if (tx != null)
						entry.setTransaction(tx);

				}
				catch (Exception ex) {
					m_logger.error(ex);
					throw new ContainerException(
						"Set transaction exception", ex);
				}

				EntityBean bean = (EntityBean) entry.getBean();
				try {
					msg.m_returnValue = beanMethod.invoke(bean,msg.m_args);
					msg.m_returnType = beanMethod.getReturnType();
				}
				catch (InvocationTargetException e) {
					m_logger.error("Exception bean is :" + id.toString());
					// A bean exception is passed to handledException together with the message
					// instead of being rethrown here.
					handledException(e, msg);
				}
				finally {
					// The instance goes back to ready whether or not the bean method threw.
					m_instanceManager.toReady(entry);
				}
			}
		}catch(Exception e){
			throw new ContainerException(e);
		}
	}

	/**
	 * An unassigned instance runs the mapped ejbCreate, and the key it returns becomes both
	 * primary key and object id. The matching ejbPost method then runs with the same arguments,
	 * and a reference to the new identity is returned. On failure the instance goes back to the
	 * pool, and a bean exception propagates unwrapped.
	 */
	protected void create(boolean isLocal, cspiMsg msg) throws ContainerException, InvocationTargetException {
		BaseEJBContext entry = null;
		try {
			entry = m_instanceManager.fetch(null);
		}
		catch (NoSuchObjectException e) {
			m_logger.error("NoSuchObjectException");
		}
		EntityBean bean = (EntityBean) entry.getBean();
		try {
			Method homeMethod, createMethod;
			// isLocal chooses the home interface, so the mapping lookup uses the same Method the
			// client called.
			if (isLocal)
				homeMethod = m_BDI.getLocalHomeInterface().getMethod(msg.m_methodName, msg.m_paramTypes);
			else
				homeMethod = m_BDI.getHomeInterface().getMethod(msg.m_methodName, msg.m_paramTypes);
			createMethod = (Method) m_BDI.getMethodMapping().get(homeMethod);
			Object key = createMethod.invoke(bean, msg.m_args);
			// The key's runtime class must equal the declared primary key class exactly, so a
			// subclass key is rejected too.
			if (((EntityAware) m_BDI).getPrimaryKeyClass() != key.getClass())
				throw new CreateException("Return type must be the same as the primary key class");

			((EntityEJBContext) entry).setPrimaryKey(key);
			entry.setObjectId(key);
			// ejbCreateFoo becomes ejbPostCreateFoo: substring(3) drops ejb and leaves CreateFoo,
			// which is appended to ejbPost.
			String methodName = createMethod.getName();
			methodName = "ejbPost" + methodName.substring(3,
					methodName.length());
			createMethod = m_BDI.getBeanClass().getMethod(
				methodName, msg.m_paramTypes);
			createMethod.invoke(bean, msg.m_args);
			if (isLocal) {
				// Local callers get a LocalReference built from the encoded callee bytes; remote
				// callers get an IOR from the message's acceptor.
				CalleeParser callee = new CalleeParser(m_BDI.getEjbName(), m_BDI.getLocalName(), entry.getObjectId());
				m_instanceManager.toReady(entry);
				msg.m_returnValue = new LocalReference(this, m_BDI.getLocalName() , callee.toBytes());
				msg.m_returnType = localReferenceClass == null ? localReferenceClass = loadClass("pku.as.communication.local.LocalReference") : localReferenceClass;
			} else {
				msg.m_returnValue = msg.m_acceptor.packRemote(this, entry.getObjectId());
				m_instanceManager.toReady(entry);
				msg.m_returnType = iorClass == null ? iorClass = loadClass("pku.as.communication.iiop.iop.IOR") : iorClass;
			}
		}
		catch (InvocationTargetException ite) {
			m_instanceManager.toPool(entry);
			throw ite;
		}
		catch (Exception e) {
			m_instanceManager.toPool(entry);
			throw new ContainerException(e);
		}
	}

	/**
	 * Runs ejbRemove on the instance bound to the callee's id; the finally block returns the
	 * instance to the pool whether or not ejbRemove throws.
	 */
	protected void remove(CalleeParser callee) throws Exception {
		BaseEJBContext entry = m_instanceManager.fetch(callee.getObjectId());
		EntityBean bean = (EntityBean) entry.getBean();
		Method beanMethod = m_BDI.getBeanClass().getMethod("ejbRemove",
			null);

		try {
			beanMethod.invoke(bean, null);
		}
		catch (InvocationTargetException e) {
			throw e;
		}
		finally {
			m_instanceManager.toPool(entry);
		}
	}

	/**
	 * Runs the mapped finder on an unassigned instance, which goes back to the pool before the
	 * results are converted. The finder's keys become references. A Collection yields a Vector of
	 * references typed as Collection, an Enumeration yields the elements of such a Vector, and any
	 * other value is treated as a single key. An empty collection gives an empty Vector.
	 */
	protected void invokeFindMethod(boolean isLocal,cspiMsg mi) throws Exception {
		Method findMethod = ( Method ) m_BDI.getMethodMapping ().get ( mi.m_targetMethod );
		BaseEJBContext entry=m_instanceManager.fetch( null );
		EntityBean bean = ( EntityBean ) entry.getBean();
		Object returnVal = null;
		try {
			returnVal = findMethod.invoke ( bean, mi.m_args );
		}
		catch (InvocationTargetException ite) {
			// Bean exceptions pass through unwrapped, while reflection failures are wrapped in
			// ContainerException.
			throw ite;
		}
		catch (Exception e) {
			throw new ContainerException(e);
		}
		finally {
			m_instanceManager.toPool ( entry );
		}
		if ( returnVal instanceof Collection ) {
			Vector results = new Vector();
			Collection rawResults = ( Collection ) returnVal;
			Iterator iter = rawResults.iterator ();
			while ( iter.hasNext () ) {
				Object aVal = iter.next ();
				if (isLocal) {
					CalleeParser callee = new CalleeParser(m_BDI.getEjbName(), m_BDI.getLocalName(), aVal);
					results.add(new LocalReference(this, m_BDI.getLocalName() , callee.toBytes()));
				} else {
					results.add ( mi.m_acceptor.packRemote ( this, aVal ) );
				}
			}
			mi.m_returnValue = results;
			mi.m_returnType = collectionClass == null ? collectionClass = loadClass("java.util.Collection") : collectionClass;
		}
		else if ( returnVal instanceof Enumeration ) {
			Vector results = new Vector();
			Enumeration t_retEnum = ( Enumeration ) returnVal;
			while ( t_retEnum.hasMoreElements () ) {
				Object aVal = t_retEnum.nextElement ();
				if (isLocal) {
					CalleeParser callee = new CalleeParser(m_BDI.getEjbName(), m_BDI.getLocalName(), aVal);
					results.add(new LocalReference(this, m_BDI.getLocalName() , callee.toBytes()));
				} else {
					results.add ( mi.m_acceptor.packRemote ( this, aVal ) );
				}
			}
			mi.m_returnValue = results.elements ();
			mi.m_returnType = enumerationClass == null ? enumerationClass = loadClass("java.util.Enumeration") : enumerationClass;
		}
		else {
			if (isLocal) {
				CalleeParser callee = new CalleeParser(m_BDI.getEjbName(), m_BDI.getLocalName(), returnVal);
				mi.m_returnValue = new LocalReference(this, m_BDI.getLocalName() , callee.toBytes());
				mi.m_returnType = localReferenceClass == null ? localReferenceClass = loadClass("pku.as.communication.local.LocalReference") : localReferenceClass;
			} else {
				mi.m_returnValue = mi.m_acceptor.packRemote ( this, returnVal );
				mi.m_returnType = iorClass == null ? iorClass = loadClass("pku.as.communication.iiop.iop.IOR") : iorClass;
			}
		}
	}

	/**
	 * Runs a home business method on an unassigned instance and returns its value unchanged, typed
	 * by the bean method's declared return type.
	 */
	protected void invokeHomeMethod(Method m, cspiMsg mi) throws Exception {
		Method homeMethod = (Method) m_BDI.getMethodMapping().get(m);
		BaseEJBContext entry = m_instanceManager.fetch(null);
        EntityBean bean = (EntityBean) entry.getBean();
		Object returnVal = null;
		try {
			returnVal = homeMethod.invoke(bean, mi.m_args);
		}
		catch (InvocationTargetException ite) {
			throw ite;
		}
		catch (Exception e) {
			throw new ContainerException(e);
		}
		finally {
			m_instanceManager.toPool(entry);
		}
		mi.m_returnValue = returnVal;
		mi.m_returnType = homeMethod.getReturnType();
	}

	/**
	 * Checks that each create method of the home and local home interfaces, other than those
	 * EJBHome or EJBLocalHome declare, has an ejbPost counterpart in the bean class with the same
	 * parameter types. A missing counterpart throws RuntimeException.
	 */
	private final void buildCreateAssurance(BeanDeploymentInfo bdi) {
		// Home (create method)
		if (bdi.getHomeInterface() != null) {
			Method[] methods = bdi.getHomeMethods();
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (method.getDeclaringClass() != (ejbHomeClass == null ? ejbHomeClass = loadClass("javax.ejb.EJBHome") : ejbHomeClass)) {
					String beanMethodName = null;
					try {
						Method beanMethod = null;
						if (method.getName().startsWith("create")) {
							// createFoo maps to ejbPostCreateFoo: substring(1) yields reateFoo,
							// which is appended to ejbPostC.
							beanMethodName = "ejbPostC"
								+ method.getName().substring(1);
							beanMethod = bdi.getBeanClass().getMethod(
								beanMethodName, method.getParameterTypes());
						}
					}
					catch (NoSuchMethodException e2) {
						throw new RuntimeException("Invalid method:" +
							beanMethodName + " Not declared by " +
							bdi.getBeanClass().getName() + " class");
					}
				}
			}
		}
		// local Home (create method)
		if (bdi.getLocalHomeInterface() != null) {
			Method[] methods = bdi.getLocalHomeMethods();
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (method.getDeclaringClass() != (ejbLocalHomeClass == null ? ejbLocalHomeClass = loadClass("javax.ejb.EJBLocalHome") : ejbLocalHomeClass)) {
					String beanMethodName = null;
					try {
						beanMethodName = null;
						Method beanMethod = null;
						if (method.getName().startsWith("create")) {
							beanMethodName = "ejbPostC"
								+ method.getName().substring(1);
							beanMethod = bdi.getBeanClass().getMethod(
								beanMethodName, method.getParameterTypes());
						}
					}
					catch (NoSuchMethodException e2) {
						throw new RuntimeException("Invalid method:" +
							beanMethodName + " Not declared by " +
							bdi.getBeanClass().getName() + " class");
					}
				}
			}
		}
	}

	// Cached class lookups
	static Class handleClass;
    /**
     * Each field stays null until first use, when the ternary at its use site fills it through
     * loadClass.
     */
    static Class ejbObjectClass;
    static Class ejbLocalObjectClass;
    static Class localReferenceClass;
    static Class iorClass;
    static Class collectionClass;
    static Class enumerationClass;
    static Class ejbHomeClass;
    static Class ejbLocalHomeClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original exception as its
     * cause, so callers handle no checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
