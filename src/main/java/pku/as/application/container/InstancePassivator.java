package pku.as.application.container;

import javax.ejb.EnterpriseBean;

/**
 * Moves bean instances out of memory and back: passivate saves the bean of an expired context,
 * activate restores the bean saved under an object id.
 */
public interface InstancePassivator
{
	/**
	 * Any failure while saving reaches the caller as a checked Exception.
	 */
	void passivate(BaseEJBContext entry) throws Exception;

	EnterpriseBean activate(Object id) throws Exception;
}
