/*
 * Package-private exception that the interceptors throw to wrap a failure. Every constructor and
 * toString defer to CommonException.
 */
package pku.as.application.interceptor;

import pku.as.utility.CommonException;

class InterceptorException extends CommonException{
	private static final long serialVersionUID = -7855430877927522745L;

	public InterceptorException(String message){
		super(message);
	}

	public InterceptorException(Exception e){
		super(e);
	}
	
	public InterceptorException(String m, Exception e){
		super(m,e);
	}

	public String toString(){
		return super.toString();
	}
}
