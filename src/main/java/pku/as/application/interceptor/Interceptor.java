package pku.as.application.interceptor;

import java.util.Iterator;

import pku.as.application.container.Container;
import pku.as.communication.cspiMsg;

/** 
 * This interface is the interface that all the interceptor will implement.
 * Interceptor is a set of popular interceptor on the ejb method invocation.
 *
 */
public interface Interceptor
{
	/**
	 * Initialise all the interceptor.
	 * @param container The container for this interceptor.
	 */
	public void init(Container container)throws Exception;
	
	/**
	 * Used to perform the necessary processing when an invocation happens.
	 * @param objectId the target object of the invocation.
	 * @param mi the invocation message.
	 * @param it the iterator passed on to the container invocation.
	 */
	public void intercept(Object objectId,cspiMsg mi, Iterator it)throws Exception;
}
