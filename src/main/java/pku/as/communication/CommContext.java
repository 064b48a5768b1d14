package pku.as.communication;

/**
 * Keys for cspiMsg.setContext and getContext. They are boxed as Integer, so each id must stay
 * distinct.
 */
public class CommContext {
	public final static int PRINCIPAL_ID    = 1001;
	public final static int CREDENTIAL_ID   = 1002;	
	public final static int TRANSACTION_ID  = 1003;		
	public final static int CLUSTER_ID      = 1004;		
	
}
