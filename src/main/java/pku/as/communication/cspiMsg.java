/*
 * Carries one invocation through the communication layer. The type code records its stage, and
 * public fields hold the target, method, arguments, return value and encapsulations. A table keyed
 * by CommContext ids holds the principal, credential and transaction id, which initialSecurity and
 * initialTransaction copy from the current thread. exception and appException turn the message
 * into an exception reply and drop that table; getContext tolerates the dropped table, so the
 * getters then return null.
 */
package pku.as.communication;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Hashtable;

import javax.ejb.EJBException;
import javax.transaction.xa.Xid;

import pku.as.security.SecurityContext;
import pku.as.tx.TxAssociation;

public final class cspiMsg
{
    /**
     * Stage codes for m_type: AcceptorImpl accepts only REQUEST_IN and, after the upper has run,
     * only REPLY_OUT or USEREXCEPTION_OUT; both exception methods set USEREXCEPTION_OUT.
     */
    public final static int CSPI_MSG_MEANINGLESS = 0;
    public final static int CSPI_MSG_REQUEST_OUT = 1;
    public final static int CSPI_MSG_REQUEST_IN = 2;
    public final static int CSPI_MSG_REPLY_OUT = 3;
    public final static int CSPI_MSG_REPLY_IN = 4;
    public final static int CSPI_MSG_USEREXCEPTION_OUT = 5;
    public final static int CSPI_MSG_USEREXCEPTION_IN = 6;

    public int m_type;
    public Object m_skeleton;
    public Object m_callee;
    public Object m_caller;
    public Hashtable m_context = new Hashtable(); // context data keyed by CommContext ids
    public boolean ssl = false; // whether use secure socket layer
    public Class[] m_paramTypes;

    public Object[] m_args;
    public String m_interfaceName;
    public String m_methodName;
    public String m_methodAlias;
    public Class m_returnType;
    public Object m_returnValue;
    public Object m_inEncapsulation;
    public Object m_outEncapsulation;

    public Method m_targetMethod;

    public boolean m_intravm = false;
    public boolean m_isLocal = false;

	/**
	 * Set by AcceptorImpl.receiveRequest to the acceptor that received the message.
	 */
	public Acceptor m_acceptor = null;
    public short m_retry = 0;

    @Override
	public String toString()
    {
        try
        {
            // Builds a tag-style summary that reports only whether callee, caller and context are
            // null, plus the interface, method, parameter type and return type names; any
            // exception yields null instead of a string.
            String t_String = new String("<cspiMsg> ");
            t_String = t_String
                       .concat("<type> " + m_type + "</type>");
            t_String = t_String.concat(
                    "<callee is NULL?> " + (m_callee == null) +
                    " </callee>");
            t_String = t_String.concat(
                    "<caller is NULL?> " + (m_caller == null) +
                    " </caller>");
            t_String = t_String.concat(
                    "<context is NULL?> " + (m_context == null) +
                    " </context>");
            t_String = t_String.concat("<interface> " + m_interfaceName +
                                       " </interface>");
            t_String = t_String.concat("<method> " + m_methodName +
                                       " </method>");
            t_String = t_String.concat("<methodAlias> " + m_methodAlias +
                                       " </methodAlias>");
            if (m_paramTypes != null)
            {
                for (int i = 0; i < m_paramTypes.length; i++)
                {
                    t_String = t_String.concat("<parameters> " +
                                               m_paramTypes[i].getName() +
                                               " </parameters>");
                }
            }
            if (m_returnType != null)
            {
                t_String = t_String.concat("<returnValue> " +
                                           m_returnType.getName() +
                                           " </returnValue>");
            }
            t_String = t_String.concat("</cspiMsg>");
            return t_String;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public String getTargetMethodName()
    {
        return m_methodName;
    }

    /*
     *  Set context data
     */
    public void setContext(int id, Object data)
    {
        // Null data is skipped because Hashtable rejects null values; ids are boxed, so equal int
        // ids map to equal keys.
        if (data != null)
            m_context.put(new Integer(id), data);
    }

    /*
     *  Get context data
     */
    public Object getContext(int id)
    {
        // m_context is null after exception or appException, so a lookup then yields null rather
        // than failing.
        if (m_context == null)
        {
            return null;
        }
        else
        {
            return m_context.get(new Integer(id));
        }
    }

    /*
     * Get Principal of client
     */
    public Principal getPrincipal()
    {
        Object context = getContext(CommContext.PRINCIPAL_ID);
        if (context == null)
        {
            return null;
        }
        else
        {
            // Whatever was stored under PRINCIPAL_ID is cast, so a non-Principal value there
            // throws ClassCastException.
            return (Principal) context;
        }
    }

    /**
     * Copies the calling thread's principal and credential into the table when present; an absent
     * one leaves any earlier entry in place.
     */
    public void initialSecurity()
    {
        // user
        Principal pp = SecurityContext.getPrincipal();
        if (pp != null)
        {
            setContext(CommContext.PRINCIPAL_ID, pp);
        }
        // Credential
        Object crdt = SecurityContext.getCredential();
        if (crdt != null)
        {
            setContext(CommContext.CREDENTIAL_ID, crdt);
        }
    }

    /**
     * Stores the thread's current Xid under TRANSACTION_ID when one is associated; without one the
     * table is left unchanged.
     */
    public void initialTransaction()
    {
        // Transaction ID
        Xid tx = TxAssociation.getXid();
        if (tx != null)
        {
            setContext(CommContext.TRANSACTION_ID, tx);
        }
    }

    /*
     *  Get Transaction ID
     */
    public Xid getTransactionId()
    {
        Object context = getContext(CommContext.TRANSACTION_ID);
        if (context == null)
            return null;
        else
            return (Xid) context;
    }

    /*
         *  Get Credential of Client
     */
    public Object getCredential()
    {
        Object context = getContext(CommContext.CREDENTIAL_ID);
        if (context == null)
            return null;
        else
            return context;
    }

    public Method getMethod()
    {
        return m_targetMethod;
    }

    /**
     * Local calls get an EJBException that wraps an Exception as its cause but keeps only the text
     * of an Error or other Throwable. Remote calls get a RemoteException carrying only
     * t.toString(), never the original object.
     */
    public void exception(Throwable t)
    {
        m_type = CSPI_MSG_USEREXCEPTION_OUT;
        if (m_isLocal)
        {
            EJBException ejbE;
            if (t instanceof Exception)
            {
                ejbE = new EJBException((Exception)t);
            }
            else
            {
                ejbE = new EJBException(t.toString());
            }
            m_returnType = ejbE.getClass();
            m_returnValue = ejbE;
        }
        else
        {
            RemoteException t_rex = new RemoteException(t.toString());
            m_returnType = t_rex.getClass();
            m_returnValue = t_rex;
        }

        // Context and encapsulations are dropped so the reply carries none of the request's
        // security or transaction data.
        m_context = null;
        m_inEncapsulation = null;
        m_outEncapsulation = null;
    }

    /**
     * Unlike exception, the application's throwable is returned unchanged, with its own class as
     * the return type.
     */
    public void appException(Throwable e)
    {
 		m_type = CSPI_MSG_USEREXCEPTION_OUT;
        m_returnType = e.getClass();
        m_returnValue = e;
    	   	
    	m_context = null;
        m_inEncapsulation = null;
        m_outEncapsulation = null;
    }
}
