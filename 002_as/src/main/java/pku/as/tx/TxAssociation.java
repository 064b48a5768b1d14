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
	public static void setXid(Xid txId)
	{
		// set the current thread's tx handle
		threadAsTx.set(txId);
	}

	public static Xid getXid()
	{
		// check if thread has a TX
		Xid txId = (Xid) threadAsTx.get();
		if (txId == null)
		{
			// if not, return null...
			return null;
		}
		else
		{
			// otherwise return the TX instance
			return txId;
		}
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
	 * A null Xid is never pushed. If nothing was pushed, a later resumeCurrentGlobalID pops
	 * whatever entry is already on this thread's stack.
	 */
	public static void pushCurrentXid()
    {
        if (getXid() != null)
        {
            globalIDContext.push(getXid());
        }
    }
	
    /**
     * The current Xid is replaced by the top of the stack; with nothing pushed it is cleared, so
     * a completed transaction does not stay on the thread.
     */
    public static void resumeCurrentGlobalID()
    {
        if (globalIDContext.peek() != null)
            setXid((Xid)globalIDContext.pop());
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
        Xid txId = (Xid) currentUserID.get();
        if (txId == null)
        {
            // if not, return null...
            return null;
        }
        else
        {
            // otherwise return the TX instance
            return txId;
        }
    }
    
    public static void pushUserTransactionID()
    {
        if (currentUserID.get() != null)
        {
            userIDStack.push(currentUserID.get());
        }
    }
    
    /**
     * Restores the user ID from the stack top; with nothing pushed (pushUserTransactionID skips a
     * null ID) it is cleared.
     */
    public static void resumeUserTransactionID()
    {
        if (userIDStack.peek() != null)
            currentUserID.set((Xid)userIDStack.pop());
        else
            currentUserID.set(null);
    }

}
