package pku.as.communication.local;

import pku.as.communication.cspiMsg;

/**
 * The receiver of local (same JVM, by reference) calls: the EJB container.
 */
public interface LocalUpper
{
    /**
     * Whatever is thrown reaches the stub. There, EJBException and RemoveException pass as they
     * are and anything else becomes EJBException.
     */
    public void invokedLocal(cspiMsg p_msg) throws Exception;
}
