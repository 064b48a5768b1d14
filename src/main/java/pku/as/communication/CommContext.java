package pku.as.communication;

import java.io.ObjectInputFilter;

public class CommContext {
	public final static int PRINCIPAL_ID    = 1001;
	public final static int CREDENTIAL_ID   = 1002;	
	public final static int TRANSACTION_ID  = 1003;		
	public final static int CLUSTER_ID      = 1004;		

	/** What a service context may carry: the caller's principal and credential, the transaction's Xid. */
	public final static ObjectInputFilter CONTEXT_CLASSES =
		ObjectInputFilter.Config.createFilter("java.lang.*;pku.as.**;org.objectweb.jotm.*;!*");
	
}
