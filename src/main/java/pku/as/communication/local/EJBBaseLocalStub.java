/*
 * Implements the EJBLocalObject methods on a BaseLocalStub. Each call builds a request with
 * newCspiMsg, sets the method name, and passes the message to the Upper of the narrowed
 * LocalReference through invokedLocal; the result is read back from the same message. An
 * EJBException passes through unchanged, and any other failure becomes an EJBException that
 * carries its text, so narrow must have set m_local first.
 */
package pku.as.communication.local;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

import pku.as.communication.cspiMsg;

public abstract class EJBBaseLocalStub extends BaseLocalStub implements EJBLocalObject 
{
    public EJBBaseLocalStub()
    {
        super();
    }

    public EJBLocalHome getEJBLocalHome()
        throws EJBException
    {
        cspiMsg t_cspiMsg = newCspiMsg();
        t_cspiMsg.m_methodName = "getEJBLocalHome";
        try
        {
            // Class.forName may throw ClassNotFoundException, which the last catch turns into an
            // EJBException.
            t_cspiMsg.m_returnType = Class.forName("javax.ejb.EJBLocalHome");
            m_local.getUpper().invokedLocal(t_cspiMsg);
        }
        catch(EJBException ejbe)
        {
            throw ejbe;
        }
        catch(Exception e)
        {
            throw new EJBException(e.toString());
        }
        return (EJBLocalHome)(t_cspiMsg.m_returnValue);
    }

    public Object getPrimaryKey()
        throws EJBException
    {
        cspiMsg t_cspiMsg = newCspiMsg();
        t_cspiMsg.m_methodName = "getPrimaryKey";
        try
        {
            t_cspiMsg.m_returnType = Class.forName("java.lang.Object");
            m_local.getUpper().invokedLocal(t_cspiMsg);
        }
        catch(EJBException ejbe)
        {
            throw ejbe;
        }
        catch(Exception e)
        {
            throw new EJBException(e.toString());
        }
        // The container reports a user exception as the return value with type
        // CSPI_MSG_USEREXCEPTION_OUT, and an EJBException reported that way is thrown here.
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_OUT && t_cspiMsg.m_returnValue instanceof EJBException)
            throw (EJBException)(t_cspiMsg.m_returnValue);
        return t_cspiMsg.m_returnValue;
    }

    public void remove()
        throws RemoveException, EJBException
    {
        cspiMsg t_cspiMsg = newCspiMsg();
        t_cspiMsg.m_methodName = "remove";
        try
        {
            m_local.getUpper().invokedLocal(t_cspiMsg);
        }
        catch(EJBException ejbe)
        {
            throw ejbe;
        }
        catch(RemoveException re)
        {
            // remove declares RemoveException, so it is rethrown as it is; both specific catches
            // come before the Exception catch, or they would be unreachable.
            throw re;
        }
        catch(Exception e)
        {
            throw new EJBException(e.toString());
        }
    }

    public boolean isIdentical(EJBLocalObject obj)
        throws EJBException
    {
        // The cast means a non-stub argument throws ClassCastException; identity is equals between
        // the two LocalReferences.
        return (((EJBBaseLocalStub)obj).getLocalReference()).equals(m_local);
    }
}
