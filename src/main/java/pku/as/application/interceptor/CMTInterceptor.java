package pku.as.application.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.TransactionRequiredLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;
import javax.transaction.xa.Xid;

import pku.as.application.ApplicationManager;
import pku.as.application.container.Container;
import pku.as.application.container.ContainerException;
import pku.as.communication.cspiMsg;
import pku.as.logger.Log;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.tx.TxAssociation;
import pku.as.tx.TxFactory;

/**
 * An interceptor for dealing with transaction demarcation
 * for entity beans and stateless session beans with
 * container managed transaction.
 */
public class CMTInterceptor extends TransactionInterceptor {
	private static final long serialVersionUID = 9088141703739739758L;

	public CMTInterceptor() {
	
	}

	public void init(Container container)throws Exception{
		super.init(container);
		m_logger=new Log("CMTInterceptor");
	}

	/**
	 * Prepare for the method invocation.
	 * Use the transaction attribute to determine if a transaction interceptor
	 * must begin a new transaction or associate the invocation with the
	 * current running transaction.
	 * the following operations will be performed:
	 * (1) To receive the transaction context that propagated from the client.
	 * (2) To obtain the transaction attribute of the specific method.
	 * (3) To use the client transaction if there is any depending on the attribute.
	 * (4) To start a new transaction context if there is no client context
	 * 	   depending on the attribute.
	 * (5) To suspend the client transaction for the current thread during 
	 * 	   the execution.
	 * @param objectId the target EJB object
	 * @param mi the invocation message.
	 */
	public void beforeInvoke(Object objectId , cspiMsg mi)throws Exception{

		//Suspend any transaction impl associated with the current thread
		//before checking the transaction association.
		m_tm.suspend();
		
		// The deployment info is read from the thread, so it must be set there before the
		// interceptor runs.
		BeanDeploymentInfo bdi = ApplicationManager.getThreadBDI();
		
		//Checks whether there is a globalId associated with the current thread.
		Transaction originalTx = checkTransactionAssociation(mi);

		try{
			// The attribute is per method. Values 0 to 5 select the cases below, and any other
			// value runs the method with no transaction.
			byte txAttr = bdi.getTransactionType(mi.m_targetMethod);
			
			//create or inherit transaction according to transaction type.
			switch(txAttr){	
				//"NotSupported": If the bean provider has specified the transaction type as
			   //"NotSupported" for an EJB method,then the container invokes the
			   //enterprise bean's method in an unspecified transaction context.
				case 0:{
					m_logger.debug("TX_NOTSUPPORTED : "+mi.m_methodName);
					// Both branches suspend, so the method always runs with no transaction on the
					// thread.
					if(originalTx != null){
						m_tm.suspend();  		
					}
					else{
						//client application cross application domain
						m_tm.suspend();  					
					}
				}
				break;
				//"Required": If the bean provider specifies the transaction type as "Required"
				//the container must invoke an enterprise bean's method whose transaction
				//attribute is set to "Required" with a valid transaction context.
				//If the client invokes the enterprise bean's method while the client is
				//associated with a transaction context, the container invokes the enterprise
				//bean's method in the client's transaction context.
				//If the client invokes the enterprise bean's method while the client is
				//not associated with a transaction context, the container automatically
				//begins a new transaction before delegating a method call to the enterprise bean.
				case 1:{
					if( originalTx == null){
						// Begun only when the client sent no transaction. afterInvoke sees that it
						// differs from the client's and completes it.
						m_tm.begin();
					}
					else{
						// Suspending first makes sure no other transaction is on the thread when
						// the client's is attached.
						m_tm.suspend();
						m_tm.resume(originalTx);
					}
				}
				break;
				case 2:{
					//"Supports": the client's transaction context is used if there is one.
					if(originalTx != null){
						m_tm.suspend();
						m_tm.resume(originalTx);
					}
				}
				break;
				// The client's transaction is never attached. afterInvoke completes the new one
				// and then restores the client's.
				case 3:{
					//"RequiresNew": If the bean provider specifies the transaction type as "RequiresNew",
					//container must invoke an enterprise bean's method whose transaction
					//attribute is set to "RequiresNew" with a new transaction context.
					//The container automatically begins a new transaction before delegating
					//a method call to the enterprise bean.
					//suspend original transaction impl for current thread
					m_tm.suspend();
					//create a new transaction impl for current thread
					m_tm.begin();
				}
				break;
				case 4:{
					//"Mandatory": If the bean provider specifies the transaction type as "Mandatory",
					//the container must invoke an enterprise bean's method whose transaction
					//attribute is set to "Mandatory" in the client's transaction context.
					//The Container must throw the TransactionRequiredException if the client
					//invokes the enterprise's java bean method through local interface but
					//without a transaction context.
					//If the client do not current associated with transaction context,
					//the container must throws RemoteException to the client.
					if(originalTx == null){
						// Local callers get the local exception type; remote callers get the
						// javax.transaction one.
						if(mi.m_isLocal){
							throw new TransactionRequiredLocalException();
						}
						else{
							throw new TransactionRequiredException();						
						}
					}
					else{
						m_tm.suspend();
						m_tm.resume(originalTx);	
					}
				}
				break;
				case 5:{                                                                                                 
					//"Never": If the bean provider specified the transaction type as "Never",
					//the container must invoke an enterprise bean's method whose transaction
					//attribute is set to "Never" without a transaction context defined by the
					//EJB specification and without an unspecified transaction context as defined 
					//the transaction service specification.
					//The container must throws RemoteException to the client if the client invokes
					//the enterprise bean's method with transaction context.
					if( originalTx != null ){
						// Unlike Mandatory, local and remote callers are not told apart here.
						throw new InterceptorException(new RemoteException("Transaction Not Supported"));
					}
				}
				break;
				default:{
					m_tm.suspend();
				}
			}	
		}catch(SystemException se){
			// Only SystemException is wrapped; other exceptions propagate unchanged.
			throw new InterceptorException(se);
		}
		//associate the xid of the current transaction, if any, with the current thread.
		if(m_tm.getTransaction()==null){
			TxAssociation.setXid(null);
		}
		else{
			//get current thread's transaction 
			Transaction currTransaction=m_tm.getTransaction();	
			//get the XidImpl of current transaction 
			Xid transactionId = TxFactory.getXidByTransactionImpl(currTransaction);
			//sets the transactionId associated with the current thread.
			TxAssociation.setXid(transactionId);
		}
	}

	/**
	 * This method completes the method invocation.
	 * (1) commits or roll back the global transaction that begin as part of this 
	 *     interceptor's method invocation.
	 * (2) resumes the client's transaction context.
	 */
	public void afterInvoke(Object objectId , cspiMsg mi)throws Exception{
		Transaction currentTx=m_tm.getTransaction();

		//Checks whether there is a client transaction propagated.
		Transaction originalTx = checkTransactionAssociation(mi);

		//first commit or rollback the global transaction that begin in this interceptor.
		if((currentTx!=null)&&(!currentTx.equals(originalTx))){
			// A transaction different from the client's was begun in beforeInvoke. It is rolled
			// back if marked, committed if active, and left alone in any other status.
			if(currentTx.getStatus()==Status.STATUS_MARKED_ROLLBACK){
				currentTx.rollback();
			}
			else if(currentTx.getStatus()==Status.STATUS_ACTIVE){
				currentTx.commit();
			}
		}
		//finally re-associate the transaction context associated to the client and also set the
		//globalID of the thread to the transaction from the client. Suspend the transaction impl
		//if the client doesn't propagate a context from the client.
		//resuming the client's transaction is only performed for the local case.
		if( (mi.m_isLocal||mi.m_intravm)){
			// Only local or intra-VM calls restore the caller's transaction and Xid on this
			// thread; remote calls leave both as the call left them.
			if(originalTx != null){
				m_tm.suspend();
				m_tm.resume(originalTx);
				TxAssociation.setXid(TxFactory.getXidByTransactionImpl(originalTx));
			}
			else{
				m_tm.suspend();
				TxAssociation.setXid(null);
			}
		}
	}

	/**
	 * handle the exception occur during the invocation: a declared application exception
	 * is passed on to the client, any other exception rolls back the transaction and is
	 * wrapped for the client.
	 */
	public void handleException(Object objectId , cspiMsg mi , Exception ex)throws Exception{
		Transaction originalTx = checkTransactionAssociation(mi);
		Transaction currentTx = m_tm.getTransaction();
		if (currentTx != null){
			// The transaction is the client's, so it is only marked for rollback and never
			// completed here.
			if(currentTx.equals(originalTx)){
				//to identify whether this is a Application exception or system exception.
				if(ex instanceof ContainerException){
					
					//to get the exception throw by the Bean implements.
					if(((ContainerException)ex).getOriginalException() instanceof ContainerException)
						ex=((ContainerException)ex).getOriginalException();
					//to get the real target exception by using reflection.
					if(((ContainerException)ex).getOriginalException() instanceof InvocationTargetException){
						InvocationTargetException einv = (InvocationTargetException) ( ((ContainerException)ex).getOriginalException() );
						// An application exception returns before afterInvoke and leaves the
						// client's transaction unmarked.
						if( IsAppException(einv,mi)){
							//set the target exception to the RMI Client.
							mi.appException(einv.getTargetException());
							return;
						}							
					}
					//execution to here means this is not an application exception.
					m_logger.error("Error occured because System Exception while invoking CMT EJB");
					//the client's transaction is only marked for rollback here.
					m_tm.setRollbackOnly();
					// Remote callers get TransactionRolledbackException, which is a
					// RemoteException. Local callers get the local variant, with the original
					// exception as its cause.
					if (!mi.m_isLocal){
							((ContainerException)ex).setThrowable(new TransactionRolledbackException("Exception while invoke EJB in transaction : "+ex.getMessage()));
					}
					else{
						((ContainerException)ex).setThrowable(new TransactionRolledbackLocalException (
						"Exception while invoke local EJB in transaction : "+ex.getMessage(),ex));
					}
				}	
			}
			else{
				//the transaction was begun by this interceptor.
				if(ex instanceof ContainerException){
				  
					if(((ContainerException)ex).getOriginalException() instanceof ContainerException)
						ex=((ContainerException)ex).getOriginalException();
					//to get the real target exception by using reflection.
					if(((ContainerException)ex).getOriginalException() instanceof InvocationTargetException){
						//double check whether is the CMT EJB's ex.
						InvocationTargetException einv = (InvocationTargetException) ( ((ContainerException)ex).getOriginalException() );
						//set the target exception to the RMI Client.
						if( IsAppException(einv,mi)){
							// Even on an application exception, the transaction begun here is
							// completed: rolled back if marked, otherwise committed.
							if(m_tm.getStatus()==Status.STATUS_MARKED_ROLLBACK){
							  	currentTx.rollback();
							  	}
							else{
							  	currentTx.commit();
							  	}
							mi.appException(einv.getTargetException());
							return;
						}
				  	}
					// Any other failure rolls back the transaction begun here before the exception
					// is wrapped.
					currentTx.rollback();
					if (!mi.m_isLocal){
						((ContainerException)ex).setThrowable(new RemoteException("Exception while invoke EJB in transaction! "+ex.getMessage()));
					}
					else{
						((ContainerException)ex).setThrowable(new EJBException("Exception while invoke Local EJB in transaction! "+ex.getMessage()));
					}
				}
				else{
					currentTx.rollback();
					afterInvoke(objectId,mi);
					throw ex;
				}
			}
		}
		else if(ex instanceof ContainerException){
				
				// With no transaction on the thread, only an application exception is handled; a
				// system exception is not wrapped.
				if(((ContainerException)ex).getOriginalException() instanceof ContainerException)
					ex=((ContainerException)ex).getOriginalException();
				//to get the real target exception by using reflection.
				if(((ContainerException)ex).getOriginalException() instanceof InvocationTargetException){
					InvocationTargetException einv = (InvocationTargetException) ( ((ContainerException)ex).getOriginalException() );
					//set the target exception to the RMI Client.
					if( IsAppException(einv,mi)){
						mi.appException(einv.getTargetException());
						return;
					}
				}					
			
		}
		else throw ex;
		// Reached for every exception except an application exception and a non-ContainerException
		// raised with no transaction on the thread.
		afterInvoke(objectId,mi);
	}
}
