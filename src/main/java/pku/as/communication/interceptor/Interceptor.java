package pku.as.communication.interceptor;

import pku.as.communication.cspiMsg;

/**
 * <p>
 * This class fulfils an account of an intercepting module for a remote call
 * request.To fulfil Intercept pattern,to intercepts a request from a client 
 * before it reaches the target EJB object. 
 * </p>
 */

public interface Interceptor {
    	
	/**
	 * <p>
	 * Init a service for a present remote call request
	 * </p>
	 *
	 * @param mi
	 */
	public void initService(cspiMsg mi);
}
