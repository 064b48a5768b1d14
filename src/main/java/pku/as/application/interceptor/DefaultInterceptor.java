package pku.as.application.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Iterator;

import pku.as.application.container.Container;
import pku.as.communication.cspiMsg;
import pku.as.logger.Log;

/**
 * DefaultInterceptor implements Interceptor, which is the base class for other interceptor.
 * It performs the setup and teardown of any environmental context prior to invoking
 * the target bean for every invocation.
 *
 */
public abstract class DefaultInterceptor implements Interceptor{
	private static final long serialVersionUID = 748659973918929455L;
	protected Container m_container;
  	/**
  	 * Subclasses replace this logger in init with one under their own name.
  	 */
  	protected Log m_logger = new Log( "DefaultInterceptor" );
  	public DefaultInterceptor() {
  	}
  	/**
	 * Initialise the interceptor and its initializing parameter.
	 */
  	public void init(Container container)throws Exception {
    	m_container = container;
  	}

  	/**
	 * Perform the processing for the invocation.
	 * a)  the context for the invocation is set up by beforeInvoke.
	 * b)  the container invokes the target EJB method.
	 * c)  the context is torn down by afterInvoke.
	 * d)  on an exception, handleException is called and the exception
	 * 	   is rethrown.
	 */
 	public void intercept(Object objectId , cspiMsg mi, Iterator it)throws Exception{
   		// afterInvoke is inside the try, so an exception thrown by afterInvoke itself also reaches
   		// handleException.
   		try{
     		//instance context
	 		//transaction context
	 		//security context
	 		beforeInvoke(objectId , mi);
	 		//real invoke
     		m_container.invoke(objectId , mi , it);
	 		afterInvoke(objectId , mi);
   		}catch(Exception e){
	 		handleException(objectId , mi , e);
	 		// The original exception object is rethrown, carrying any throwable that
	 		// handleException set on it. An exception thrown by handleException replaces it.
	 		throw e;
   		}
 	}

 	/**
	 * an abstract function to prepare the method invocation.
	 */
 	public abstract void beforeInvoke(Object objectId , cspiMsg mi) throws Exception;

 	/**
	 * an abstract function after method invocation.
	 */
 	public abstract void afterInvoke(Object objectId , cspiMsg mi)throws Exception;

 	/**
	 * an abstract function occurred an exception.
	 */
 	public abstract void handleException(Object objectId , cspiMsg mi , Exception ex)throws Exception;

 	/**
	 * checks whether the target exception is an application exception declared
	 * in the thrown clause of the invoked method.
	 */
 	protected boolean IsAppException(InvocationTargetException t, cspiMsg msg){
	    //to get the real target exception by using reflection.
		Throwable tt =null;
		tt = t.getTargetException();
		// RemoteException and RuntimeException never count as application exceptions, even when
		// declared.
		if(tt instanceof RemoteException || tt instanceof RuntimeException)
		{
			return false;	
		}else{
			boolean flag=false;
			java.lang.Class[] es= msg.m_targetMethod.getExceptionTypes();
			// isInstance also accepts subclasses of a declared exception type.
			for(int i=0;i<es.length;i++){
				if(es[i].isInstance(tt)){
					flag = true;
				}
			}
			return flag;
		}
 	}
}
