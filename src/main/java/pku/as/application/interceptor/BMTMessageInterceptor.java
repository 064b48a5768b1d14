/*
 * Handles message-driven calls where the bean runs its own transactions. beforeInvoke and
 * afterInvoke leave the thread's transaction alone, and handleException only flags it for rollback
 * on a ContainerException. getInstance hands out one shared instance.
 */
package pku.as.application.interceptor;

import pku.as.application.container.ContainerException;

/**
 * <p>Title: BMTMessageInterceptor </p>
 * <p>Description: Interceptor for BMT EJB</p>
 */
public class BMTMessageInterceptor extends MessageInterceptor {
  private static BMTMessageInterceptor interceptor = null;
  
  private BMTMessageInterceptor() {
    
  }
  
  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static BMTMessageInterceptor getInstance() {
    if(interceptor == null) {
      interceptor = new BMTMessageInterceptor();
    }
    return interceptor;
  }
  
  public void beforeInvoke(javax.jms.Message message, boolean requireTx) throws Exception {
    
  }
  
  public void afterInvoke(javax.jms.Message message, boolean requireTx) throws Exception {
    
  }
  
  public void handleException(Exception ex) throws Exception {
    if (ex instanceof ContainerException){
      //a container failure marks the current transaction for rollback.
      m_logger.debug( "Error! while invoking message driven bean in transaction! "+ex);
      // With no transaction on the thread, the failure is only logged.
      if(tm.getTransaction() != null){
        tm.setRollbackOnly();
      }
    }
  }
}
