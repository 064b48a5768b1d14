/*
 * Holds the state a container keeps for one bean instance: the bean, its object id and its current
 * transaction. On that state it builds the EJBContext view the bean sees. EJBContextImpl answers
 * security, transaction and home/object lookups by querying the enclosing Container, and calls the
 * subclass's checkBeanState before each guarded operation. UserTransactionImpl drives the
 * transaction manager and mirrors begin, commit and rollback into this context's transaction field
 * and the thread's TxAssociation Xid. clean drops every reference, while reuse clears only the
 * identity and transaction so the same context can serve another object id.
 */
package pku.as.application.container;

import java.rmi.RemoteException;
import java.security.Identity;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EnterpriseBean;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import pku.as.communication.iiop.AcceptorImpl;
import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.local.BaseLocalStub;
import pku.as.communication.local.LocalReference;
import pku.as.communication.proxy.BaseStub;
import pku.as.communication.proxy.CalleeParser;
import pku.as.communication.proxy.CalleeParserException;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.metadata.SessionAware;
import pku.as.security.SimplePrincipal;
import pku.as.security.SubjectSecurityManager;
import pku.as.tx.TxAssociation;
import pku.as.tx.TxFactory;

public abstract class BaseEJBContext {
	
	/**security*/
	public static final byte SECURITY_METHOD = 1;
	/**
	 * Like SECURITY_METHOD, these category codes are what EJBContextImpl passes to checkBeanState
	 * so a subclass can allow or refuse the call for the bean's current lifecycle state.
	 */
	public static final byte USER_TRANSACTION_METHOD = 2;
	public static final byte ROLLBACK_METHOD = 3;
	/**the EJBObject methods*/
	public static final byte EJBOBJECT_METHOD = 4;
	/**the EJBHome and EJBObject lookups*/
	public static final byte EJBHOME_METHOD = 5;
	public static final byte STORE_TYPE_CONTEXT = 1;
	public static final byte STORE_TYPE_TRANSACTION = 2;
	
	private EnterpriseBean m_bean;
	private Object m_objectId;
	private Transaction m_transaction;
	protected UserTransaction m_userTransaction;
	protected Container m_container;
	protected EJBContext m_ejbContext;
	/**
	 * Starts false here and is only read through isDirty; nothing in this class sets it.
	 */
	protected boolean m_isDirty;
	
	public BaseEJBContext(Container container){
		m_container = container;
		m_isDirty = false;
		// The user transaction gets this context so that begin, commit and rollback can update
		// m_transaction.
		m_userTransaction = new UserTransactionImpl(this);
	}
	
	public final EJBContext getEJBContext(){
		return m_ejbContext;
	}
	
	/**
	 * Nulls the container and user transaction as well, so any later method that dereferences
	 * m_container fails with NullPointerException.
	 */
	public final void clean(){
		m_bean = null;
		m_objectId = null;
		m_transaction = null;
		m_userTransaction = null;
		m_container = null;
		m_ejbContext = null;
	}
	
	/**
	 * Keeps the bean, container, user transaction and EJBContext; only the per-identity object id
	 * and the transaction association are cleared.
	 */
	public final void reuse(){
		m_objectId = null;
		m_transaction = null;
	}
	
	/**
	 * Implementations throw IllegalStateException when the given category is not permitted in the
	 * bean's current state.
	 */
	public abstract void checkBeanState(byte method) throws IllegalStateException;
	
	protected final boolean isDirty(){
		return m_isDirty;
	}
	
	protected final boolean isBeanManagedTx(){
		// The SessionAware cast is only attempted when the metadata reports a session bean, so
		// entity and message-driven beans always count as container-managed here.
		if(m_container.getBDI().isSession()){
			if(((SessionAware)m_container.getBDI()).isBeanManagedTx()){
				return true;
			}
		}
		return false;
	}
	
	protected final boolean isMessageDriven(){
		return m_container.getBDI().isMessageDriven();
	}
	
	public final Object getObjectId(){
		return m_objectId;
	}
	
	public final void setObjectId(Object p_objectId){
		m_objectId = p_objectId;
	}
	
	public final EnterpriseBean getBean(){
		return m_bean;
	}
	
	public final void setBean(EnterpriseBean p_bean){
		m_bean = p_bean;
	}
	
	public final Transaction getTransaction(){
		return m_transaction;
	}
	
	public final void setTransaction(Transaction p_transaction){
		m_transaction = p_transaction;
	}
	
	public final void resetTransaction(){
		m_transaction = null;
	}
	
	/**
	 * Empty by default; subclasses override it to act before a transaction commits.
	 */
	public void prepareForTxCommit() throws EJBException, RemoteException{
	}
	
	protected class EJBContextImpl implements EJBContext{

		public EJBContextImpl(){
		}
		
		public Principal getCallerPrincipal(){
			// The message-driven check runs before checkBeanState, so a message-driven bean gets
			// this error whatever its state.
			if (isMessageDriven()) {
				throw new IllegalStateException("Message Driven Bean mustn't call getCallerPrincipal()!");
			}
			checkBeanState(SECURITY_METHOD);
			SubjectSecurityManager ejbSm = m_container.getSecurityManager();
			// Without a security manager every caller is reported as the GUEST principal.
			if(ejbSm == null){
				return SimplePrincipal.GUEST;
			}
			return ejbSm.getActivePrincipal();
		}
		
		public boolean isCallerInRole(String roleName){
			if (isMessageDriven()) {
				throw new IllegalStateException("Message Driven Bean mustn't call isCallerInRole()!");
			}
			checkBeanState(SECURITY_METHOD);
			SubjectSecurityManager ejbSm = m_container.getSecurityManager();
			// Without a security manager every role check succeeds.
			if(ejbSm == null){
				return true;
			}
			ArrayList roles = new ArrayList();
			// The role name the bean uses is translated through the deployment's security role
			// mapping, falling back to the name itself; for example a reference mapped to
			// "Administrators" is checked as "Administrators".
			String role_ref = (String) m_container.getBDI().getSecurityRoleMapping().get(roleName);
			if (role_ref != null) {
				roles.add(role_ref);
			} else {
				roles.add(roleName);
			}
			try{
				// Calls getCallerPrincipal again, so the message-driven and state checks run a
				// second time; any exception from the role check is reported as false.
				return ejbSm.isRoleValidate(this.getCallerPrincipal(), roles);
			}catch(Exception e){
				return false;
			}
		}
		
		public EJBHome getEJBHome(){
			if (isMessageDriven()) {
				throw new IllegalStateException(
						"Message Driven Bean mustn't call getEJBHome()!");
			}
			checkBeanState(EJBHOME_METHOD);
			if (m_container.m_remoteReference != null) {
				// The stub class is the home interface name plus "Stub", loaded uninitialized from
				// the thread's context class loader and then bound to the container's remote
				// reference.
				String t_stubClassName = m_container.getBDI().getHomeName()
						+ "Stub";
				try {
					BaseStub t_stub = (BaseStub) (Class.forName(t_stubClassName,
							false, Thread.currentThread().getContextClassLoader()).newInstance());
					t_stub.narrow(m_container.m_remoteReference);
					return (EJBHome) t_stub;
				} catch (ClassNotFoundException e) {
					// Every reflection failure is rethrown as IllegalStateException carrying the
					// original exception's text.
					throw new IllegalStateException(e.toString());
				} catch (InstantiationException e) {
					throw new IllegalStateException(e.toString());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e.toString());
				}
			} else {
				throw new IllegalStateException(
						"This EJB does not have a remote home interface.");
			}
		}
		
		public javax.ejb.EJBLocalHome getEJBLocalHome(){
			if (isMessageDriven()) {
				throw new IllegalStateException("Message Driven Bean mustn't call getEJBLocalHome()!");
			}
			checkBeanState(EJBHOME_METHOD);
			if (m_container.m_localReference != null) {
				String t_stubClassName = m_container.getBDI().getLocalHomeName()
						+ "LocalStub";
				try {
					BaseLocalStub t_stub = (BaseLocalStub) (Class.forName(t_stubClassName,
							false, Thread.currentThread().getContextClassLoader()).newInstance());
					t_stub.narrow(m_container.m_localReference);
					return (javax.ejb.EJBLocalHome) t_stub;
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e.toString());
				} catch (InstantiationException e) {
					throw new IllegalStateException(e.toString());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e.toString());
				}
			} else {
				throw new IllegalStateException("This EJB does not have a local home interface.");
			}
		}
		
		public boolean getRollbackOnly(){
			try{
				// This check sits inside the try, so its IllegalStateException is caught below and
				// rethrown with the original as its message text.
				if(isBeanManagedTx()){
					throw new IllegalStateException("getRollbackOnly() not allowed for BMT beans.");
				}
				// Queries the transaction manager for the calling thread's transaction, not this
				// context's m_transaction field.
				Transaction t = m_container.getTransactionManager().getTransaction();
				if(t == null){
					throw new IllegalStateException("instance hasn't associated with a transaction");
				}
				int status = m_container.getTransactionManager().getStatus();
				// True only for STATUS_MARKED_ROLLBACK; a transaction that is already rolling back
				// or rolled back yields false.
				return (status == Status.STATUS_MARKED_ROLLBACK);
			}catch(Exception e){
				throw new IllegalStateException(e.toString());
			}
		}
		
		public void setRollbackOnly(){
			try{
				if(isBeanManagedTx()){
					throw new IllegalStateException("setRollbackOnly() not allowed for BMT beans.");
				}
				Transaction t = m_container.getTransactionManager().getTransaction();
				if(t == null){
					throw new IllegalStateException("instance hasn't associated with a transaction");
				}
				m_container.getTransactionManager().setRollbackOnly();
			}catch(Exception e){
				throw new IllegalStateException(e.toString());
			}
		}
		
		public UserTransaction getUserTransaction(){
			if(isBeanManagedTx()){
				// Every call on this context returns the same UserTransactionImpl created in the
				// constructor.
				return m_userTransaction;
			}
			throw new IllegalStateException("CMT beans are not allowed to call getUserTransaction");
		}
		
		public Identity getCallerIdentity(){
			throw new UnsupportedOperationException("Class java.security.Identity has been deprecated.");
		}
		
		public boolean isCallerInRole(Identity role){
			throw new UnsupportedOperationException("Class java.security.Identity and method EJBContext.isCallerInRole(Identity) have been deprecated.");
		}
		
		public Properties getEnvironment(){
			Context t_ctx;
            try
            {
                // Copies the JNDI environment into a fresh Properties. On a naming failure a copy
                // of the system properties is returned instead.
                t_ctx = new InitialContext();
                Hashtable env = t_ctx.getEnvironment();
                Properties prop = new Properties( );
                prop.putAll(env);
                return prop;
            }
            catch(NamingException ne)
            {
                return (Properties) System.getProperties( ).clone( );
            }

		}
		
		// EJB 2.1: this container supports neither timers nor web service endpoints.
		public javax.ejb.TimerService getTimerService(){
			throw new IllegalStateException("The container provides no timer service.");
		}
		
		public javax.xml.rpc.handler.MessageContext getMessageContext(){
			throw new IllegalStateException("The bean is not invoked through a web service endpoint.");
		}
		
		protected EJBLocalObject getEJBLocalObject() throws IllegalStateException{
			checkBeanState(EJBHOME_METHOD);
			// Whether the container holds a local home reference decides if a local interface
			// exists at all.
			if(m_container.m_localReference != null) {
		        String  t_stubClassName = m_container.getBDI().getLocalName() + "LocalStub";
				try {
					BaseLocalStub t_stub =(BaseLocalStub) (Class.forName(t_stubClassName,
							false, Thread.currentThread().getContextClassLoader()).newInstance());
					BeanDeploymentInfo m_BDI = m_container.getBDI();
					// A new reference is built per call: the ejb name, local interface name and
					// current m_objectId are encoded to bytes and carried with the container, so
					// the stub addresses this particular instance.
					CalleeParser callee = new CalleeParser(m_BDI.getEjbName(), m_BDI.getLocalName(), m_objectId);
					LocalReference lRef = new LocalReference(m_container, m_BDI.getLocalName(), callee.toBytes());
					t_stub.narrow(lRef);
					return (EJBLocalObject)t_stub;
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e.toString());
				} catch (InstantiationException e) {
					throw new IllegalStateException(e.toString());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e.toString());
				} catch (CalleeParserException e) {
					throw new IllegalStateException(e.toString());
				}
			}
			else {
		        throw new IllegalStateException("This EJB does not have a local home interface.");				
			}
		}
		
		protected EJBObject getEJBObject() throws IllegalStateException{
			checkBeanState(EJBHOME_METHOD);
			if(m_container.m_remoteReference != null) {
				String  t_stubClassName = m_container.getBDI().getRemoteName() + "Stub";
				try {
					BaseStub t_stub = (BaseStub) (Class.forName(t_stubClassName,
							false, Thread.currentThread().getContextClassLoader()).newInstance());
					// The application's "iiop" acceptor packs the container and current object id
					// into an IOR, giving a reference to this instance rather than to the home.
					IOR t_ior = (IOR) m_container.getApplication().getAcceptor("iiop").packRemote(m_container, m_objectId);
					t_stub.narrow(t_ior);
					return (EJBObject) t_stub;
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e.toString());
				} catch (InstantiationException e) {
					throw new IllegalStateException(e.toString());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e.toString());
				}catch(CalleeParserException e){
					throw new IllegalStateException(e.toString());
				}
			}
			else {
		        throw new IllegalStateException("This EJB does not have a remote home interface.");				
			}
		}
	}
	
	protected class UserTransactionImpl implements UserTransaction{
		/**
		 * The transaction manager comes from TxFactory at construction, not from the container.
		 */
		TransactionManager tm = null;
		BaseEJBContext m_ctx;
		
		public UserTransactionImpl(){
			tm = TxFactory.getTransactionManager();
		}
		
		public UserTransactionImpl(BaseEJBContext p_ctx){
			tm = TxFactory.getTransactionManager();			
			m_ctx = p_ctx;
		}
		
		public void begin()
		throws NotSupportedException, SystemException{
			// After begin, the new thread transaction is stored in the context and its Xid,
			// derived by TxFactory, is published through TxAssociation.
			tm.begin();
			Transaction transaction = tm.getTransaction();
			m_ctx.setTransaction(transaction);
			TxAssociation.setXid(TxFactory.getXidByTransactionImpl(transaction));
		}

		public void commit()
		throws RollbackException, HeuristicMixedException,
			HeuristicRollbackException, SecurityException, 
			IllegalStateException, SystemException{
			// The context and TxAssociation are cleared only after commit returns; if commit
			// throws, both still refer to the transaction.
			tm.commit();
			m_ctx.setTransaction(null);
			TxAssociation.setXid(null);
		}

		public void rollback()
		throws IllegalStateException, SecurityException, SystemException{
			// As with commit, a failed rollback leaves the context's transaction and the Xid in
			// place.
			tm.rollback();
			m_ctx.setTransaction(null);
			TxAssociation.setXid(null);
		}

		public void setRollbackOnly()
		throws IllegalStateException, SystemException{
			// This method, getStatus and setTransactionTimeout delegate straight to the manager
			// and leave the context and Xid untouched.
			tm.setRollbackOnly();
		}

		public int getStatus()
		throws SystemException{
			return tm.getStatus();
		}

		public void setTransactionTimeout(int seconds)
		throws SystemException{
			tm.setTransactionTimeout(seconds);
		}
	}
}
