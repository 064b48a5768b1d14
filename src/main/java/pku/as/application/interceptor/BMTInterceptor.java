package pku.as.application.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import javax.transaction.InvalidTransactionException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.xa.Xid;

import pku.as.application.ApplicationManager;
import pku.as.application.container.BaseEJBContext;
import pku.as.application.container.Container;
import pku.as.application.container.ContainerException;
import pku.as.communication.cspiMsg;
import pku.as.communication.proxy.CalleeParser;
import pku.as.logger.Log;
import pku.as.metadata.BeanDeploymentInfo;
import pku.as.tx.TxAssociation;
import pku.as.tx.TxFactory;

/**
 * Transaction interceptor for beans that demarcate their own transactions. The client's
 * transaction is parked on a per-thread stack for the call. A transaction the instance left open
 * earlier is put back on the thread.
 */
public class BMTInterceptor extends TransactionInterceptor {
	private static final long serialVersionUID = 2292098775791675464L;
	public BMTInterceptor() {
		
	}
	public void init(Container container)throws Exception{
	    super.init(container);
	    m_logger=new Log("BMTInterceptor");
	}
	public void beforeInvoke(Object objectId , cspiMsg mi)throws Exception{
		// Detaches whatever the thread holds, so the call runs only under the instance's own
		// transaction or under none.
		m_tm.suspend();
		//Checks whether there is a globalId associated with the current thread.
		Transaction originalTx = checkTransactionAssociation(mi);
		//Save this global transaction context,this is the transaction context issued by the client.
		//This client transaction is suspended during the execution of the bmt component transition.
		// Pushed even when null, so that afterInvoke's peekOriginalTx and popOriginalTx take this
		// call's entry and not an outer call's.
		TxAssociation.pushOriginalTx(originalTx);
		//Retrieves the transaction object from the instance context for bmt components.	
		//StateLESS and entity beans should have no transaction context to associated with the current thread.				
        CalleeParser callee = (CalleeParser)objectId;
        Object id = callee.getObjectId();
        // A null id or an id of -1 skips the instance lookup, so no instance transaction is
        // resumed.
        if ( (id!=null)&&(!(id.equals(new Integer(-1)))) ){
           	BaseEJBContext ctx = m_container.getInstanceManager().fetch(id);
           	Transaction currentTx = ctx.getTransaction();
           	if (currentTx != null){
           		// Only an active transaction is resumed; one that is marked for rollback or
           		// completed stays off the thread. If resume fails, the thread is left without a
           		// transaction.
           		if (currentTx.getStatus() == Status.STATUS_ACTIVE){   					
           			try{
           				m_tm.resume(currentTx);
           			}catch(InvalidTransactionException ite){
           				//ignore
           			}
           		}			
           	}	
           	// Every fetch in this class is followed by toReady, including when no transaction was
           	// resumed.
           	m_container.getInstanceManager().toReady(ctx);
        }  
        // The thread's Xid follows the transaction now on the thread, which is the instance's
        // rather than the client's.
        if (m_tm.getTransaction() != null){
        	Transaction curr = m_tm.getTransaction();
        	//as transactionImpl and XidImpl is one to one
        	Xid txId = TxFactory.getXidByTransactionImpl(curr);
        	//sets the XidImpl for current thread.
        	TxAssociation.setXid(txId);
        }
		else{
				TxAssociation.setXid(null);
			}	
		
	}
	/**
	 *completes the method invocation.
	 */
	public void afterInvoke(Object objectId , cspiMsg mi)throws Exception{
		BeanDeploymentInfo bdi= ApplicationManager.getThreadBDI();
		//Reterieves the interrupted transaction context of this thread.
		Transaction originalTx = TxAssociation.peekOriginalTx();
        CalleeParser callee = (CalleeParser)objectId;
        Object id = callee.getObjectId();
        	Transaction currentTx = m_tm.getTransaction();
        	// Type 1 carries an open transaction across calls by storing it in the instance
        	// context; type 0 may not leave one open.
        	if (bdi.getEjbType() == 1){
        		/*
        		 * Stateful bean: when method invoke completed,
        		 * the BMT STATEFUL's instance context
        		 * will set transaction returned from the transaction manager.
        		 */
		  		if ( (currentTx != null) && (currentTx.getStatus() == Status.STATUS_ACTIVE) ) {
		    		if ( (id != null) && (!(id.equals(new Integer(-1)))) ){
		    			BaseEJBContext ctx = m_container.getInstanceManager().fetch(id);
		    			ctx.setTransaction(currentTx);
	           			m_container.getInstanceManager().toReady(ctx);
		  			}	
		    	}
		  		// Only a context that still exists is cleared; a transaction the bean committed or
		  		// rolled back is dropped from it.
		  		if( (currentTx == null) &&
	              ((id != null)&&(! (id.equals(new Integer(-1)))) ) &&
	              (m_container.getInstanceManager().isEjbContextExist(id)) ){
	           		//the transaction has completed, so the instance context releases it.
	           		BaseEJBContext ctx = m_container.getInstanceManager().fetch(id);
	           		if (ctx.getTransaction() != null){
		      			ctx.setTransaction(null);	      		
		      		}
	           		m_container.getInstanceManager().toReady(ctx);
		  		}	
        	}
        	else if (bdi.getEjbType() == 0 ){
        		/*
        		 * Stateless bean: when method invoke completed,
        		 * BMT STATELESS should complete any transaction before return to the container.
        		 */   		
        	  if(currentTx != null) {
        		m_logger.error("Error!Stateless bean hasn't complete tx method!");	   
		    	// The leftover transaction is rolled back before the exception is raised, so it
		    	// never outlives the call.
		    	currentTx.rollback();
		    	// Caught Fatal Error!
		    	//This situation will cause any transaction rollback first!
		    	//and remote invoke will receive Remote exception
		    	//local invoke will receive EJBException
		    	if(!mi.m_isLocal){
		    	throw new RemoteException(
		    	"Application Error: BMT Stateless bean "+ bdi.getEjbName()+
		    	" should complete transaction before return"
		    	);
		    	}
		    	else{
		    		throw new javax.ejb.EJBException(
			    		"Application Error: BMT Stateless bean "+ bdi.getEjbName()+
			    		" should complete transaction before return" );
		    	}
	      	}
        	}
			//check needs to reinvoke transaction context invoked by a BMT component transaction.
			//resume original transction - the interrupted transaction.
			if((mi.m_isLocal || mi.m_intravm) && (originalTx != null)){
				//suspend transaction impl for current thread
				m_tm.suspend();
				//resume original transaction impl for current thread
				m_tm.resume(originalTx);
			}
			//pop transaction context associated in the method invocation
			TxAssociation.resumeCurrentGlobalID();
			//pop original transaction context associated with the current thread.
			//after a BMT component has completed the transaction, the original transaction associated with 
			//the client is re-activated, and this transaction resumes execution.			
			TxAssociation.popOriginalTx();	
			
		}
/**
	 * handle the exception occur in the middle tier.
	 * (1) checks if the exception is caused by invoking an application exception by using reflection.
	 * (2) get the target exception of the original exception that thrown by invoking the ejb method.
	 * (3) pass this exception to the client, if it is declared in the 'throws' of the method
	 *     and is neither a RemoteException nor a RuntimeException.
	 * (4) if not, set the transaction rollbackonly and wrap the exception for the client.
	 */
	public void handleException(Object objectId , cspiMsg mi , Exception ex)throws Exception{
		
		if (ex instanceof ContainerException){
			
			// One level of nested ContainerException is unwrapped so the check below sees the
			// reflection exception.
			if(((ContainerException)ex).getOriginalException() instanceof ContainerException){
				ex=((ContainerException)ex).getOriginalException();
				m_logger.debug("lllllllll    "+(((ContainerException)ex).getOriginalException() instanceof InvocationTargetException));
			}
			if(((ContainerException)ex).getOriginalException() instanceof InvocationTargetException){
				//double check whether is the BMT EJB's ex.
				InvocationTargetException einv = (InvocationTargetException) ( ((ContainerException)ex).getOriginalException() );
				Throwable tt =null;
				tt = einv.getTargetException();
				
				//find whether or not the exception is declared in 'throws' of this method.
				boolean declared=false;
				// Declared types are matched with isInstance, so a subclass of a declared
				// exception also counts.
				java.lang.Class[] es= mi.m_targetMethod.getExceptionTypes();
				for(int i=0;i<es.length;i++){
					if(es[i].isInstance(tt)){
						declared=true;
					}
				}
				// RemoteException and RuntimeException subclasses are system exceptions even if
				// they are declared.
				if(tt instanceof java.rmi.RemoteException || tt instanceof java.lang.RuntimeException){
					declared = false;	
				}

				//a declared application exception is passed on to the client.
				if(declared){
					// A declared application exception leaves the transaction as it is and goes
					// back to the client through the message.
					mi.appException( einv.getTargetException() );
					return;
				}
				m_logger.error("Error occured because System Exception while invoking BMT EJB");					
			}
			
			// Only marked for rollback; the transaction is not completed here.
			if(m_tm.getTransaction() != null){
				m_tm.setRollbackOnly();
			}
			
			if(mi.m_isLocal){	
				((ContainerException)ex).setThrowable(new javax.ejb.EJBException("Exception while invoke Local EJB in transaction! "+ex.getMessage()));
			}
			else{
				( (ContainerException)ex).setThrowable(new RemoteException("Exception while invoke EJB in transaction! "+ex.getMessage()));
			}
			
		}	
		// The normal teardown runs for every non-application exception, so the client's
		// transaction and the thread stacks are restored before intercept rethrows.
		afterInvoke(objectId,mi);
	}
}
