package pku.as.communication.interceptor;

import pku.as.communication.cspiMsg;

/**
 * <p>
 * Initializes the transaction service of a remote call message.
 * </p>
*/

public class TransactionInterceptor implements Interceptor{

    /**
     * Only forwards to the message's own transaction setup; mi must be non-null.
     */
    public void initService(cspiMsg mi) {
        mi.initialTransaction();
    }
    
}
