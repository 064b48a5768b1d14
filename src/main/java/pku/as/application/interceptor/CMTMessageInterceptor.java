/*
 * Runs each message-driven call in a transaction started by the container when requireTx is true.
 * beforeInvoke begins it and stores its Xid in TxAssociation, afterInvoke commits it or rolls it
 * back, and handleException rolls it back on a ContainerException. getInstance hands out one
 * shared instance.
 */
package pku.as.application.interceptor;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.xa.Xid;

import pku.as.application.container.ContainerException;
import pku.as.tx.TxAssociation;
import pku.as.tx.TxFactory;

public class CMTMessageInterceptor extends MessageInterceptor {
  
	private static final long serialVersionUID = -5609709939940805980L;

  private static CMTMessageInterceptor interceptor = null;
  
  private CMTMessageInterceptor() {

  }
  
  public static CMTMessageInterceptor getInstance() {
    if(interceptor == null) {
      interceptor = new CMTMessageInterceptor();
    }
    return interceptor;
  }
  
  public void beforeInvoke(javax.jms.Message message, boolean requireTx) throws Exception {
    if(requireTx) {
      tm.begin();
      Xid txid = TxFactory.getXidByTransactionImpl(tm.getTransaction());
      TxAssociation.setXid(txid);
    }
  }
  
  public void afterInvoke(javax.jms.Message message, boolean requireTx) throws Exception{
   //complete the transaction of the current thread.
   Transaction transaction = tm.getTransaction();
   if(transaction != null) {
     // Any other status, such as a transaction already completed, leaves the transaction as it is.
     if(transaction.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
       transaction.rollback();
     } else if(transaction.getStatus() == Status.STATUS_ACTIVE) {
       transaction.commit();
     }
   }
  }
  
  public void handleException(Exception ex)throws Exception {
      //a container failure rolls back the current transaction.
      if(ex instanceof ContainerException) {
      m_logger.debug( "Error! while invoking message driven bean in transaction! "+ex);
      Transaction transaction = tm.getTransaction();
      // If no transaction is on the thread, for example when requireTx was false, there is nothing
      // to roll back.
      if(transaction != null){
              transaction.rollback();
      }
    }
  }
}
