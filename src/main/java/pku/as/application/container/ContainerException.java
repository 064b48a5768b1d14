/*
 * Exception type the container raises, built from a message, a wrapped exception, or both, each
 * handed straight to CommonException.
 */
package pku.as.application.container;

import pku.as.utility.CommonException;

/**
 * This class defines a specific exception raised by container.
 * 
 *
 */
public class ContainerException extends CommonException
{
	private static final long serialVersionUID = -1165432903171960383L;

	public ContainerException(String p_mesg)
	{
		super(p_mesg);
	}

	public ContainerException(Exception p_e)
	{
		super(p_e);
	}

	public ContainerException(String p_mesg, Exception p_e)
	{
		super(p_mesg, p_e);
	}
}
