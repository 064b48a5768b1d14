package pku.as.application.interceptor;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.Xid;

import pku.as.application.container.Container;
import pku.as.communication.cspiMsg;
import pku.as.tx.TxAssociation;
import pku.as.tx.TxFactory;

/**
 * <p>Title:TransactionInterceptor </p>
 * <p>Description: This class is the abstract base class for all
 * the transaction interceptors to carry out demarcation for
 * components with CMT as well as BMT.</p>
 *
 */
abstract class TransactionInterceptor extends DefaultInterceptor{
	private static final long serialVersionUID = 6615666105561485434L;
	protected TransactionManager m_tm;
  /**
   * Overrides the <code>init()</code> to get the instance of
   * a transaction manager.
   */
	public void init(Container container)throws Exception{
    super.init(container);
    // If the lookup fails, the error is only printed and m_tm stays null.
    try {
    m_tm = TxFactory.getTransactionManager();
    }
    catch(Exception e) {
    	e.printStackTrace();
    }
  }
  
  /**
   * To check whether the incoming invocation was associted with a client
   * transaction by looking for the global id propagated with the
   * request.
   */
  protected Transaction checkTransactionAssociation( cspiMsg mi )throws Exception{
    Xid txId = mi.getTransactionId();
    Transaction impl = null;

    // The thread's current Xid is pushed only when the message carries one; otherwise nothing is
    // pushed and null is returned.
    if( txId != null ){
      //push current globalId
      TxAssociation.pushCurrentXid();
      //looks up the transaction of the propagated global id
      impl=TxFactory.getTransactionByGlobalId(txId);
    }
    return impl;
  }
}
