/*
 * Runs stateful session beans, where each client has its own instance identified by an object id.
 * Home calls create an instance, run its mapped ejbCreate and return a local reference or an IOR
 * carrying the new id. A remove by handle, or through the component interface, runs ejbRemove and
 * sends the instance to the pool. Business calls fetch the instance by the callee's object id,
 * attach the current transaction, and register a StatefulSynchronization for container-managed
 * SessionSynchronization beans. They then invoke the mapped bean method and put the instance back
 * as ready.
 */
package pku.as.application.container.stateful;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionSynchronization;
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
import pku.as.metadata.SessionAware;
import pku.as.utility.IDGenerator;

public class StatefulContainer
    extends Container {

  /**
   * Looked up once, in the constructor; it stays null when the bean class has no public
   * no-argument ejbRemove, and remove then skips the call.
   */
  Method removeMethod = null;

  public StatefulContainer(Application app, BeanDeploymentInfo beanMetaData) throws ContainerException {
    super(app, beanMetaData);
    try {
      removeMethod = m_BDI.getBeanClass().getMethod("ejbRemove", null);
    }
    catch (NoSuchMethodException e) {
      m_logger.error("Cannot find ejbRemove method", e);
    }
  }

  protected void invokeHome(boolean isLocal, cspiMsg msg) throws ContainerException {
    // The target method decides the path. Any name starting with create, for example
    // createAccount, goes to create; remove and getEJBMetaData must match exactly, and any other
    // home method does nothing.
    Method m = msg.m_targetMethod;
    try {
      String t_methodName = m.getName();
      if (t_methodName.startsWith("create")) {
        create(isLocal, msg);
      }
      else if (t_methodName.compareTo("remove") == 0) {
        // only remove(Handle) is allowed for session beans
        Class t_paramType = msg.m_paramTypes[0];
        // The first parameter's declared type decides. A remove whose first parameter is not a
        // Handle, such as remove(Object primaryKey), gets a RemoveException set on the message
        // instead of a thrown one.
        if (Handle.class.isAssignableFrom(t_paramType)) {
          Handle handle = (Handle) msg.m_args[0];
          // The handle's stub carries the IOR, and the object key in its IIOP profile is parsed to
          // recover the object id given at create time.
          EJBBaseStub stub = (EJBBaseStub) handle.getEJBObject();
          IOR ior = stub.getIOR();
          CalleeParser parser = new CalleeParser(ior.getIIOPProfile().object_key);
          remove(parser.getObjectId());
        }
        else {
          msg.exception(new RemoveException("Method remove(primaryKey) is denied here"));
        }
      }
      else if (t_methodName.compareTo("getEJBMetaData") == 0) {
          getEJBMetaData(isLocal, msg);
      }
    }

    catch (InvocationTargetException ite) {
      throw new ContainerException(ite);
    }
    catch (Exception e) {
      // A ContainerException raised inside, for example by create or remove, is rethrown as is
      // rather than wrapped a second time.
      if (e instanceof ContainerException) {
        throw (ContainerException) e;
      }
      throw new ContainerException(e);
    }
  }

  protected void invokeRemote(CalleeParser callee, cspiMsg msg) throws ContainerException {
    Method m = msg.m_targetMethod;

    m_logger.debug("invoke remote : " + msg.m_methodName);

    // Methods declared on EJBObject are handled by the container and never reach the bean. Only
    // remove, getEJBHome and getPrimaryKey get an answer; other such methods leave the message
    // unchanged.
    if (m.getDeclaringClass() == EJBObject.class) {
      String t_methodName = m.getName();

      if (t_methodName.equals("remove")) {
        // The id comes from the callee parsed from the request, so the instance removed is the one
        // this client's reference names.
        Object id = callee.getObjectId();

        try {
          remove(id);
        }
        catch (InvocationTargetException e) {
          // An exception from the bean's ejbRemove goes to handledException along with the message
          // instead of becoming a ContainerException.
          handledException(e, msg);
        }
        catch (Exception e) {
          if (e instanceof ContainerException) {
            throw (ContainerException) e;
          }
          throw new ContainerException(e);
        }

      } //end remove()
      else if (t_methodName.equals("getEJBHome")) {

        try {
          msg.m_returnValue = m_ejbContext.getEJBContext().getEJBHome();
          msg.m_returnType = Class.forName("javax.ejb.EJBHome");
        }
        catch (ClassNotFoundException e) {
        }
      }
      else if (t_methodName.equals("getPrimaryKey")) {
        // Session beans have no primary key, so the remote view reports a RemoteException while
        // the local view below uses EJBException.
        msg.exception(new RemoteException("The primary key of session bean is anonymous to client."));
      }
    }   //end if (m.getDeclaringClass() == EJBObject.class)

    else if (m.getDeclaringClass() == EJBLocalObject.class) {
      String t_methodName = m.getName();
      if (t_methodName.equals("remove")) {
        Object id = callee.getObjectId();
        try {
          remove(id);
        }
        catch (InvocationTargetException e) {
          handledException(e, msg);
        }
        catch (Exception e) {
          if (e instanceof ContainerException) {
            throw (ContainerException) e;
          }
          throw new ContainerException(e);
        }

      } //end remove()
      else if (t_methodName.equals("getEJBLocalHome")) {
        try {
          msg.m_returnValue = m_ejbContext.getEJBContext().getEJBLocalHome();
          msg.m_returnType = Class.forName("javax.ejb.EJBLocalHome");
        }
        catch (ClassNotFoundException e) {
        }
      }
      else if (t_methodName.equals("getPrimaryKey")) {
        msg.exception(new EJBException("The primary key of session bean is anonymous to client."));
      }
    }
    //end if (m.getDeclaringClass() == EJBLocalObject.class)

    else {
      // we should invoke the business method of stateful bean.
      Method beanMethod = (Method) m_BDI.getMethodMapping().get(m);
      BaseEJBContext entry = null;
      SessionBean bean = null;

      // The callee's object id selects this client's own instance; if fetch fails and
      // handledException returns true, the call ends here.
      Object id = callee.getObjectId();

      try {
        entry = m_instanceManager.fetch(id);
      }
      catch (NoSuchObjectException e1) {
        if (handledException(e1, msg)) {
          return;
        }
      }

      try {
          Transaction t = m_tm.getTransaction();
          if (t != null) {
             entry.setTransaction(t);    
          }
      }
      catch (Exception ex) {
     	 ex.printStackTrace();
      }

      bean = (SessionBean) entry.getBean();
      try {
        // Synchronization is registered only for container-managed transactions, only when the
        // bean implements SessionSynchronization, and only while a transaction is active.
        if (!((SessionAware) m_BDI).isBeanManagedTx() && (bean instanceof SessionSynchronization)) {
          Transaction currentTx = this.m_tm.getTransaction();
          if (currentTx != null) {
            StatefulSynchronization sync = new StatefulSynchronization(bean, currentTx);
            currentTx.registerSynchronization(sync);
            // afterBegin is signalled right after registration, before the business method runs.
            sync.afterBegin();
          }
        }
      }
      catch (Exception e) {
        // On failure the instance goes back here; on success toReady runs once, after the method.
        m_instanceManager.toReady(entry);
        throw new ContainerException(e);
      }

      try {
        // Arguments go straight from the message and the result is stored on it; any failure,
        // including one thrown by the bean, becomes a ContainerException.
        msg.m_returnValue = beanMethod.invoke(bean, msg.m_args);
      }
      catch (InvocationTargetException e) {
        throw new ContainerException(e);
      }
      catch (Exception e) {
        throw new ContainerException(e);
      }
      finally {
        // Runs on success and failure alike, so the instance is put back as ready after each
        // business call.
        m_instanceManager.toReady(entry);
      }

    }
  }

  protected void create(boolean isLocal, cspiMsg msg) throws ContainerException, InvocationTargetException {
    // fetch a bean instance from the bean cache.
    BaseEJBContext entry = null;
    try {
      entry = m_instanceManager.fetch(null);
    }
    catch (NoSuchObjectException e) {
      m_logger.error("NoSuchObjectException");
    }
    // assign a new object id to the entry.
    entry.setObjectId(IDGenerator.newObjectId());

    SessionBean bean = (SessionBean) entry.getBean();
    try {
      // map the home create method to the bean's ejbCreate method.
      Method homeMethod = null;
      if (isLocal) {
        // The local home interface is searched when the call came through a local reference, the
        // remote home otherwise. Name and parameter types must match exactly, so create(String)
        // finds only that overload.
        homeMethod = m_BDI.getLocalHomeInterface().getMethod(msg.m_methodName, msg.m_paramTypes);
      }
      else {
        homeMethod = m_BDI.getHomeInterface().getMethod(msg.m_methodName, msg.m_paramTypes);
      }
      Method createMethod = (Method) m_BDI.getMethodMapping().get(homeMethod);
      createMethod.invoke(bean, msg.m_args);

      if (isLocal) {
        // The reference bytes encode the ejb name, the local name and the new object id, so the
        // callee parsed from later local calls yields this instance's id.
        CalleeParser callee = new CalleeParser(m_BDI.getEjbName(), m_BDI.getLocalName(), entry.getObjectId());
        msg.m_returnValue = new LocalReference(this, m_BDI.getLocalName(), callee.toBytes());
        msg.m_returnType = LocalReference.class;
      }
      else {
        // let the acceptor pack an IOR for the entry.
        msg.m_returnValue = msg.m_acceptor.packRemote(this, entry.getObjectId());
        msg.m_returnType = IOR.class;
      }

    }
    catch (InvocationTargetException ite) { //throws the exception
      // An exception from ejbCreate is rethrown unwrapped, and invokeHome then wraps it; other
      // failures, such as a missing home method, become a ContainerException here.
      throw ite;
    }
    catch (Exception e) {
      throw new ContainerException(e);
    }

    finally {
      // Runs whether or not ejbCreate succeeded, so the fetched instance is put back as ready in
      // either case.
      m_instanceManager.toReady(entry);
    }
  }

  protected void remove(Object objectId) throws ContainerException, InvocationTargetException, RemoveException {
    // Invokes ejbRemove on the bean and returns the instance to the pool.
    BaseEJBContext entry = null;
    try {
      // The id comes from the handle in invokeHome or from the callee in invokeRemote.
      entry = m_instanceManager.fetch(objectId);
    }
    catch (NoSuchObjectException e) {
      m_logger.error("NoSuchObjectException");
    }
    SessionBean bean = (SessionBean) entry.getBean();
    try {
      if (removeMethod != null) {
        // A null argument array is treated by reflection as no arguments, matching the no-argument
        // ejbRemove.
        removeMethod.invoke(bean, null);
      }
    }
    catch (InvocationTargetException ite) {
      throw ite;
    }
    catch (Exception e) {
      throw new ContainerException(e);
    }

    finally { // in case the method invoke(..) throws an exception.
      // Create and business calls end in toReady, but removal ends in toPool.
      m_instanceManager.toPool(entry);
    }
  }
}
