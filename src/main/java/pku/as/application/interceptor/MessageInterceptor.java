/*
 * Base for the message-driven interceptors. The constructor takes the transaction manager from
 * TxFactory into tm for subclasses to use, and the before, after and exception hooks do nothing
 * unless a subclass overrides them.
 */
package pku.as.application.interceptor;

import javax.transaction.TransactionManager;

import pku.as.logger.Log;
import pku.as.tx.TxFactory;

public class MessageInterceptor {
  
	private static final long serialVersionUID = 6627789276024639067L;
	
	protected TransactionManager tm = null;
  
  protected Log m_logger = null;
  
  MessageInterceptor() {
    tm = TxFactory.getTransactionManager();
    m_logger = new Log( "MessageInterceptor" );
  }
  
   public void beforeInvoke(javax.jms.Message message, boolean requireTx)
    throws Exception {

  }

  public void afterInvoke(javax.jms.Message messge, boolean requireTx)
    throws Exception {

  }

  public void handleException(Exception ex)throws Exception {

  }
}
