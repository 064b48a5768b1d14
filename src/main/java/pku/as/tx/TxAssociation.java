package pku.as.tx;

import javax.transaction.Transaction;
import javax.transaction.xa.Xid;

import pku.as.utility.ThreadLocalStack;

/**
 * <p>It associates specified transaction with current thread.
 *
 */
public class TxAssociation
{
	/**
	 * All state here is per thread: each thread reads and replaces only its own Xid, user ID and
	 * stacks.
	 */
	private static ThreadLocal threadAsTx = new ThreadLocal();
	private static ThreadLocalStack originalTxContext = new ThreadLocalStack();
	private static ThreadLocalStack globalIDContext = new ThreadLocalStack();
	private static ThreadLocal currentUserID = new ThreadLocal();
	private static ThreadLocalStack userIDStack = new ThreadLocalStack();
	private static final Object NO_ID = new Object();
	public static void setXid(Xid txId)
	{
		// set the current thread's tx handle
		threadAsTx.set(txId);
	}

	public static Xid getXid()
	{
		// check if thread has a TX
		return (Xid) threadAsTx.get();
	}
	
	public static void nullifyTx()
	{
		threadAsTx.set(null);
	}
		 
	public static void pushOriginalTx(Transaction tx)
	{
		originalTxContext.push(tx);
	}
	
	public static Transaction popOriginalTx()
	{
		return (Transaction)originalTxContext.pop();
	}
	public static Transaction peekOriginalTx()
	{
        return (Transaction)originalTxContext.peek();
	}
	
	/**
	 * A null Xid is pushed as a marker, so every push is matched by one pop in
	 * resumeCurrentGlobalID.
	 */
	public static void pushCurrentXid()
    {
        globalIDContext.push(getXid() != null ? (Object)getXid() : NO_ID);
    }
	
    /**
     * The current Xid is replaced by the top of the stack; with nothing pushed it is cleared, so
     * a completed transaction does not stay on the thread.
     */
    public static void resumeCurrentGlobalID()
    {
        if (globalIDContext.peek() != null)
        {
            Object top = globalIDContext.pop();
            setXid(top == NO_ID ? null : (Xid)top);
        }
        else
            setXid(null);
    }
    
    /**
     * The user ID is an Xid kept separately from the Xid set by setXid.
     */
    public static void setUserID(Xid txId)
    {
        currentUserID.set(txId);
    }
    
    public static Xid getUserID()
    {
        return (Xid) currentUserID.get();
    }
    
    public static void pushUserTransactionID()
    {
        userIDStack.push(currentUserID.get() != null ? currentUserID.get() : NO_ID);
    }
    
    /**
     * Restores the user ID from the stack top; a pushed null ID or an empty stack clears it.
     */
    public static void resumeUserTransactionID()
    {
        if (userIDStack.peek() != null)
        {
            Object top = userIDStack.pop();
            currentUserID.set(top == NO_ID ? null : (Xid)top);
        }
        else
            currentUserID.set(null);
    }

}
