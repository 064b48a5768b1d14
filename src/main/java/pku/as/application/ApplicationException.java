package pku.as.application;

import pku.as.utility.CommonException;

/**
 * This class defines a specific exception raised while managing applications
 * (deploying, starting, stopping and undeploying them).
 */
public class ApplicationException extends CommonException
{
	/**
	 * Each constructor hands its arguments to the matching CommonException constructor unchanged.
	 */
	public ApplicationException(String p_mesg)
	{
		super(p_mesg);
	}

	public ApplicationException(Exception p_e)
	{
		super(p_e);
	}

	public ApplicationException(String p_mesg, Exception p_e)
	{
		super(p_mesg, p_e);
	}
}
