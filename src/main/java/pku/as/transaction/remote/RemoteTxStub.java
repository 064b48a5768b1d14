/*
 * Client-side proxy that turns each RemoteTx call into a cspiMsg holding a method name, parameter
 * types and arguments, sends it through the inherited m_ctor, and maps the reply to a return value
 * or a RemoteException. Every call method runs the same steps in order: connect(), build the
 * message from newCspiMsg(), send it, then inspect m_type on that same message object, which now
 * holds the reply. marshalParameters writes the arguments to CDR by matching the method-name
 * strings set in the call methods, so the two must stay identical. The lazily resolved xidClass is
 * static state shared by all instances.
 */
package pku.as.transaction.remote;

import java.rmi.RemoteException;

import javax.transaction.xa.Xid;

import pku.as.communication.CommException;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.proxy.BaseStub;
import pku.as.communication.proxy.StubException;

public class RemoteTxStub extends BaseStub implements RemoteTx {
    /**
     * Returns the stub object itself rather than a separate delegate.
     */
    protected Object getInstance() {
        return this;
    }

    public Xid createTransaction() throws RemoteException
    {
        // Each remote method calls connect() itself, so no call depends on an earlier call having
        // connected.
        connect();
        // construct the cspiMsg
        cspiMsg pcspiMsg = newCspiMsg();
        pcspiMsg.ssl = false;    // set the ssl
        pcspiMsg.m_methodName = "createTransaction";
        // A call with no arguments sends null arrays rather than empty ones, which matches the
        // empty "no parameters" branch in marshalParameters.
        pcspiMsg.m_paramTypes = null;
        pcspiMsg.m_args = null;
        try
        {
            // The reply is read back from pcspiMsg itself: the checks after this block use its
            // m_type and m_inEncapsulation.
            m_ctor.send(pcspiMsg);
        }
        catch (CommException e)
        {
            // Transport failures reach callers only as a RemoteException carrying the
            // CommException text; the original exception is not attached as a cause.
            throw new RemoteException(e.toString());
        }

        // reply type 6 carries a remote exception, 4 a successful result
        if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(
                deserializingObjectFromCDR(((InputCDRStream)pcspiMsg.m_inEncapsulation)).toString());
        else if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
        {
            // The reply body is deserialized from the CDR input encapsulation and cast to Xid; a
            // body of any other type raises ClassCastException rather than RemoteException.
            return (Xid)deserializingObjectFromCDR(((InputCDRStream)pcspiMsg.m_inEncapsulation));
        }
        else
            throw new RemoteException("unknow error");

    }

    public void commitTx(Xid xid)
            throws RemoteException {
        connect();
        // construct the cspiMsg
        cspiMsg pcspiMsg = newCspiMsg();
        pcspiMsg.ssl = false;    // set the ssl
        // This string must match its branch in marshalParameters exactly, otherwise marshalling
        // throws StubException.
        pcspiMsg.m_methodName = "commitTx__pku_as_transaction_GlobalId";
        pcspiMsg.m_paramTypes = new Class[1];
        pcspiMsg.m_args = new Object[1];
        // The Class for Xid is looked up once and cached in the static xidClass, and later calls
        // reuse it.
        pcspiMsg.m_paramTypes[0] = null == xidClass ? (xidClass = classForName("javax.transaction.xa.Xid")) : xidClass;
        pcspiMsg.m_args[0] = xid;

        try
        {
            m_ctor.send(pcspiMsg);
        }
        catch (CommException e)
        {
            throw new RemoteException(e.toString());
        }

        // A void method reads no body from a normal reply; any reply type other than the two
        // checked becomes a generic RemoteException.
        if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(
                deserializingObjectFromCDR(((InputCDRStream)pcspiMsg.m_inEncapsulation)).toString());
        else if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return;
        else
            throw new RemoteException("unknow error");

    }

    public void rollbackTx(Xid xid)
            throws RemoteException {
        connect();
        // construct the cspiMsg
        cspiMsg pcspiMsg = newCspiMsg();
        pcspiMsg.ssl = false;    // set the ssl
        pcspiMsg.m_methodName = "rollbackTx__pku_as_transaction_GlobalId";
        pcspiMsg.m_paramTypes = new Class[1];
        pcspiMsg.m_args = new Object[1];
        pcspiMsg.m_paramTypes[0] = null == xidClass ? (xidClass = classForName("javax.transaction.xa.Xid")) : xidClass;
        pcspiMsg.m_args[0] = xid;

        try
        {
            m_ctor.send(pcspiMsg);
        }
        catch (CommException e)
        {
            throw new RemoteException(e.toString());
        }

        if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(
                deserializingObjectFromCDR(((InputCDRStream)pcspiMsg.m_inEncapsulation)).toString());
        else if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return;
        else
            throw new RemoteException("unknow error");

    }

    public int getTxStatus(Xid xid)
            throws RemoteException {
        connect();
        // construct the cspiMsg
        cspiMsg pcspiMsg = newCspiMsg();
        pcspiMsg.ssl = false;    // set the ssl
        pcspiMsg.m_methodName = "getTxStatus__pku_as_transaction_GlobalId";
        pcspiMsg.m_paramTypes = new Class[1];
        pcspiMsg.m_args = new Object[1];
        pcspiMsg.m_paramTypes[0] = null == xidClass ? (xidClass = classForName("javax.transaction.xa.Xid")) : xidClass;
        pcspiMsg.m_args[0] = xid;

        try
        {
            m_ctor.send(pcspiMsg);
        }
        catch (CommException e)
        {
            throw new RemoteException(e.toString());
        }

        // The status is read straight from the reply stream as a CDR long, which is 32 bits and so
        // fits the int return type, without the object deserialization that createTransaction
        // uses.
        if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(
                deserializingObjectFromCDR(((InputCDRStream)pcspiMsg.m_inEncapsulation)).toString());
        else if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return ((InputCDRStream)pcspiMsg.m_inEncapsulation).read_long();
        else
            throw new RemoteException("unknow error");

    }

    public void setTxRollbackOnly(Xid xid)
            throws RemoteException {
        connect();
        // construct the cspiMsg
        cspiMsg pcspiMsg = newCspiMsg();
        pcspiMsg.ssl = false;    // set the ssl
        pcspiMsg.m_methodName = "setTxRollbackOnly__pku_as_transaction_GlobalId";
        pcspiMsg.m_paramTypes = new Class[1];
        pcspiMsg.m_args = new Object[1];
        pcspiMsg.m_paramTypes[0] = null == xidClass ? (xidClass = classForName("javax.transaction.xa.Xid")) : xidClass;
        pcspiMsg.m_args[0] = xid;

        try
        {
            m_ctor.send(pcspiMsg);
        }
        catch (CommException e)
        {
            throw new RemoteException(e.toString());
        }

        if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(
                deserializingObjectFromCDR(((InputCDRStream)pcspiMsg.m_inEncapsulation)).toString());
        else if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return;
        else
            throw new RemoteException("unknow error");

    }

    public void setTxTransactionTimeout(int timeout)
            throws RemoteException {
        connect();
        // construct the cspiMsg
        cspiMsg pcspiMsg = newCspiMsg();
        pcspiMsg.ssl = false;    // set the ssl
        pcspiMsg.m_methodName = "setTxTransactionTimeout__long";
        pcspiMsg.m_paramTypes = new Class[1];
        pcspiMsg.m_args = new Object[1];
        // The "__long" suffix matches the 32-bit CDR long that marshalParameters writes with
        // write_long.
        pcspiMsg.m_paramTypes[0] = int.class;
        // The int is boxed because m_args holds objects; marshalParameters unboxes it by casting
        // to Integer, so any other wrapper type would fail there.
        pcspiMsg.m_args[0] = new Integer(timeout);

        try
        {
            m_ctor.send(pcspiMsg);
        }
        catch (CommException e)
        {
            throw new RemoteException(e.toString());
        }

        if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(
                deserializingObjectFromCDR(((InputCDRStream)pcspiMsg.m_inEncapsulation)).toString());
        else if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return;
        else
            throw new RemoteException("unknow error");

    }


    /**
     * Like createTransaction, this call sends no arguments, and only the reply type is checked.
     */
    public void removeInstance()
            throws RemoteException {
        connect();
        // construct the cspiMsg
        cspiMsg pcspiMsg = newCspiMsg();
        pcspiMsg.ssl = false;    // set the ssl
        pcspiMsg.m_methodName = "removeInstance";
        pcspiMsg.m_paramTypes = null;
        pcspiMsg.m_args = null;

        try
        {
            m_ctor.send(pcspiMsg);
        }
        catch (CommException e)
        {
            throw new RemoteException(e.toString());
        }

        if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(
                deserializingObjectFromCDR(((InputCDRStream)pcspiMsg.m_inEncapsulation)).toString());
        else if (pcspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return;
        else
            throw new RemoteException("unknow error");

    }


    /**
     * Writes the arguments of the named call to the CDR output stream; context is not used. Xid
     * arguments go through serializingObjectToCDR as objects, while the timeout is written as a
     * raw 32-bit value, so the receiving side must read each one in the matching form.
     */
    public void marshalParameters(String methodName,
                                  Class[] paramTypes,
                                  Object[] args,
                                  Object[] context,
                                  OutputCDRStream pposcdr)
            throws StubException, Exception {
        // compareTo(...) == 0 is exact, case-sensitive string equality; the methods with no
        // arguments match empty branches and write nothing.
        if (methodName.compareTo("createTransaction") == 0) {
            // no parameters
        }
        else if (methodName.compareTo("commitTx__pku_as_transaction_GlobalId") == 0) {
            serializingObjectToCDR(args[0], pposcdr);
        }
        else if (methodName.compareTo("rollbackTx__pku_as_transaction_GlobalId") == 0) {
            serializingObjectToCDR(args[0], pposcdr);
        }
        else if (methodName.compareTo("getTxStatus__pku_as_transaction_GlobalId") == 0) {
            serializingObjectToCDR(args[0], pposcdr);
        }
        else if (methodName.compareTo("setTxRollbackOnly__pku_as_transaction_GlobalId") == 0) {
            serializingObjectToCDR(args[0], pposcdr);
        }
        else if (methodName.compareTo("setTxTransactionTimeout__long") == 0) {
            // For example, a timeout of 30 is boxed as Integer(30) in setTxTransactionTimeout and
            // written here as the four-byte CDR long 30.
            pposcdr.write_long(((Integer)args[0]).intValue());
        }
        else if (methodName.compareTo("removeInstance") == 0) {
            // no parameters
        }
        else
            throw new StubException("marshalParameters() unsupport such method -> " + methodName);
    }
    /**
     * Shared by all instances and filled on first use by whichever Xid-taking method runs first.
     */
    static Class xidClass;

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // A missing class becomes NoClassDefFoundError, an unchecked Error, with the
            // ClassNotFoundException as its cause, so callers need no throws clause for it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
}
