package pku.as.communication.interceptor;

import pku.as.communication.cspiMsg;

/**
 * <p>
 * Initializes the security service of a remote call message.
 * </p>
*/

public class SecurityInterceptor implements Interceptor{

    /**
     * Only forwards to the message's own security setup; mi must be non-null.
     */
    public void initService(cspiMsg mi) {
        mi.initialSecurity();
    }    

}
