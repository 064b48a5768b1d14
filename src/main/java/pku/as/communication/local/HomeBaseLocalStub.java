/*
 * Sends the home's remove(primaryKey) as a local request to the Upper of the narrowed
 * LocalReference, rethrowing EJBException and RemoveException unchanged and wrapping any other
 * failure in an EJBException.
 */
package pku.as.communication.local;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.RemoveException;

import pku.as.communication.cspiMsg;

public abstract class HomeBaseLocalStub extends BaseLocalStub implements EJBLocalHome 
{
    public HomeBaseLocalStub()
    {
    }

    public void remove(Object primaryKey)
        throws RemoveException, EJBException
    {
        // A null key fails here, before any message is built.
        if(primaryKey == null)
            throw new RemoveException();
        cspiMsg t_cspiMsg = newCspiMsg();
        t_cspiMsg.m_methodName = "remove";
        t_cspiMsg.m_paramTypes = new Class[1];
        // The key's runtime class is the parameter type, so an Integer key sends Integer.class,
        // not Object.class.
        t_cspiMsg.m_paramTypes[0] = primaryKey.getClass();
        t_cspiMsg.m_args = new Object[1];
        t_cspiMsg.m_args[0] = primaryKey;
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
            throw re;
        }
        catch(Exception e)
        {
            throw new EJBException(e.toString());
        }
    }
}
