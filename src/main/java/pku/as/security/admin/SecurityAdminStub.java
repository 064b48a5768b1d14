/*
 * Client-side proxy for the SecurityAdmin interface that turns each interface call into a remote
 * message. Every call method follows the same sequence: connect, fill a fresh cspiMsg with a
 * mangled method name and parallel arrays of parameter types and arguments, send it through
 * m_ctor, then read the reply type from that same message. marshalParameters writes a message's
 * arguments to a CDR stream by dispatching on those same method-name strings, so each name set in
 * a call method must match one of its branches exactly. The String and Object Class objects are
 * resolved on first use and cached in static fields shared by all stub instances.
 */
package pku.as.security.admin;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.security.auth.login.LoginException;

import pku.as.communication.CommException;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.proxy.BaseStub;
import pku.as.communication.proxy.StubException;

public class SecurityAdminStub
	extends BaseStub
	implements SecurityAdmin
{
   protected Object getInstance()
   {
      return this;
   }

    /**
     * Sends a login request and returns normally only when the remote side answers with an
     * ordinary reply.
     */
    public void login(String s, Object obj) throws RemoteException, LoginException
    {
        // connect() runs on every invocation, before the message is built, so each method opens or
        // reuses the connection itself.
        connect();
        cspiMsg t_cspiMsg = newCspiMsg();
        t_cspiMsg.ssl = false;
        // The name is the method name followed by its parameter type names, joined with double
        // underscores; marshalParameters compares against this exact text.
        t_cspiMsg.m_methodName = "login__java_lang_String__java_lang_Object";
        t_cspiMsg.m_paramTypes = new Class[2];
        t_cspiMsg.m_args = new Object[2];
        // The Class is looked up once and then cached in the static field, so later calls skip the
        // lookup.
        t_cspiMsg.m_paramTypes[0] = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
        t_cspiMsg.m_args[0] = s;
        t_cspiMsg.m_paramTypes[1] = objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
        t_cspiMsg.m_args[1] = obj;
        try
        {
            // send fills in the same message object with the reply, which is why m_type and
            // m_inEncapsulation are read from t_cspiMsg afterwards.
            m_ctor.send(t_cspiMsg);
        }
        catch(CommException t_ce)
        {
            // A transport failure reaches the caller as a RemoteException that carries only the
            // CommException's text.
            throw new RemoteException(t_ce.toString());
        }
        // A remote user exception is decoded from the reply's CDR data, but the caller gets only
        // its toString text inside a RemoteException, not the decoded exception type.
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation).toString());
        // Any reply type other than a normal reply or a user exception is reported as a generic
        // RemoteException.
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return;
        else
            throw new RemoteException("unknow error");
    }

    /**
     * Uses the same request sequence as login with the addUser name and a string plus an object
     * argument.
     */
    public void addUser(String s, Object obj) throws RemoteException, SecurityAdminException
    {
        connect();
        cspiMsg t_cspiMsg = newCspiMsg();
        t_cspiMsg.ssl = false;
        t_cspiMsg.m_methodName = "addUser__java_lang_String__java_lang_Object";
        t_cspiMsg.m_paramTypes = new Class[2];
        t_cspiMsg.m_args = new Object[2];
        t_cspiMsg.m_paramTypes[0] = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
        t_cspiMsg.m_args[0] = s;
        t_cspiMsg.m_paramTypes[1] = objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
        t_cspiMsg.m_args[1] = obj;
        try
        {
            m_ctor.send(t_cspiMsg);
        }
        catch(CommException t_ce)
        {
            throw new RemoteException(t_ce.toString());
        }
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation).toString());
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return;
        else
            throw new RemoteException("unknow error");
    }

    public void logout() throws RemoteException
    {
        connect();
        cspiMsg t_cspiMsg = newCspiMsg();
        t_cspiMsg.ssl = false;
        // Calls without arguments send a plain name with null type and argument arrays;
        // marshalParameters writes nothing for them.
        t_cspiMsg.m_methodName = "logout";
        t_cspiMsg.m_paramTypes = null;
        t_cspiMsg.m_args = null;
        try
        {
            m_ctor.send(t_cspiMsg);
        }
        catch(CommException t_ce)
        {
            throw new RemoteException(t_ce.toString());
        }
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation).toString());
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return;
        else
            throw new RemoteException("unknow error");
    }

    /**
     * Uses the same sequence as login, but under the separate name logon.
     */
    public void logon(String s, Object obj) throws RemoteException, LoginException
    {
        connect();
        cspiMsg t_cspiMsg = newCspiMsg();
        t_cspiMsg.ssl = false;
        t_cspiMsg.m_methodName = "logon__java_lang_String__java_lang_Object";
        t_cspiMsg.m_paramTypes = new Class[2];
        t_cspiMsg.m_args = new Object[2];
        t_cspiMsg.m_paramTypes[0] = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
        t_cspiMsg.m_args[0] = s;
        t_cspiMsg.m_paramTypes[1] = objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
        t_cspiMsg.m_args[1] = obj;
        try
        {
            m_ctor.send(t_cspiMsg);
        }
        catch(CommException t_ce)
        {
            throw new RemoteException(t_ce.toString());
        }
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation).toString());
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return;
        else
            throw new RemoteException("unknow error");
    }

    /**
     * Sends three arguments. Both Object-typed slots share the one cached Object class.
     */
    public void updateUser(String s, Object obj, Object obj1) throws RemoteException, SecurityAdminException
    {
        connect();
        cspiMsg t_cspiMsg = newCspiMsg();
        t_cspiMsg.ssl = false;
        t_cspiMsg.m_methodName = "updateUser__java_lang_String__java_lang_Object__java_lang_Object";
        t_cspiMsg.m_paramTypes = new Class[3];
        t_cspiMsg.m_args = new Object[3];
        t_cspiMsg.m_paramTypes[0] = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
        t_cspiMsg.m_args[0] = s;
        t_cspiMsg.m_paramTypes[1] = objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
        t_cspiMsg.m_args[1] = obj;
        // By this point objectClass was set one step earlier, so this lookup always reuses the
        // cached value.
        t_cspiMsg.m_paramTypes[2] = objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass;
        t_cspiMsg.m_args[2] = obj1;
        try
        {
            m_ctor.send(t_cspiMsg);
        }
        catch(CommException t_ce)
        {
            throw new RemoteException(t_ce.toString());
        }
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation).toString());
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return;
        else
            throw new RemoteException("unknow error");
    }

    /**
     * Sends the single string argument only; the matching marshalParameters branch writes just one
     * wide string.
     */
    public void deleteUser(String s) throws RemoteException, SecurityAdminException
    {
        connect();
        cspiMsg t_cspiMsg = newCspiMsg();
        t_cspiMsg.ssl = false;
        t_cspiMsg.m_methodName = "deleteUser__java_lang_String";
        t_cspiMsg.m_paramTypes = new Class[1];
        t_cspiMsg.m_args = new Object[1];
        t_cspiMsg.m_paramTypes[0] = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
        t_cspiMsg.m_args[0] = s;
        try
        {
            m_ctor.send(t_cspiMsg);
        }
        catch(CommException t_ce)
        {
            throw new RemoteException(t_ce.toString());
        }
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation).toString());
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return;
        else
            throw new RemoteException("unknow error");
    }

    /**
     * This is the only call that returns data: the result is decoded from the reply instead of
     * being discarded.
     */
    public Collection getUsers() throws RemoteException
    {
        connect();
        cspiMsg t_cspiMsg = newCspiMsg();
        t_cspiMsg.ssl = false;
        t_cspiMsg.m_methodName = "getUsers";
        t_cspiMsg.m_paramTypes = null;
        t_cspiMsg.m_args = null;
        try
        {
            m_ctor.send(t_cspiMsg);
        }
        catch(CommException t_ce)
        {
            throw new RemoteException(t_ce.toString());
        }
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
            throw new RemoteException(deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation).toString());
        // The reply payload is decoded and cast to Collection; a decoded object of any other type
        // raises ClassCastException here.
        if(t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
            return (Collection)deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation);
        else
            throw new RemoteException("unknow error");
    }

    // lazily resolved parameter type classes
    static Class stringClass;
    static Class objectClass;

    /**
     * Writes the arguments in parameter order, strings as wide strings and other values through
     * serializingObjectToCDR, so the receiving side must read them in the same order and with the
     * same encodings.
     */
    public void marshalParameters(String p_methodName, Class p_paramTypes[], Object p_args[], Object p_context[], OutputCDRStream p_cdr)
	throws StubException, Exception
    {
// compareTo equal to zero means an exact, case-sensitive match; the branches are tried in sequence
// until one matches.
if(p_methodName.compareTo("login__java_lang_String__java_lang_Object") == 0)
{
    p_cdr.write_wstring((String)p_args[0]);
    serializingObjectToCDR(p_args[1], p_cdr);
    return;
}
else
if(p_methodName.compareTo("addUser__java_lang_String__java_lang_Object") == 0)
{
    p_cdr.write_wstring((String)p_args[0]);
    serializingObjectToCDR(p_args[1], p_cdr);
    return;
}
else
if(p_methodName.compareTo("logout") == 0)
{
    // Methods without arguments need nothing written, so their branches return at once.
    return;
}
else
if(p_methodName.compareTo("logon__java_lang_String__java_lang_Object") == 0)
{
    p_cdr.write_wstring((String)p_args[0]);
    serializingObjectToCDR(p_args[1], p_cdr);
    return;
}
else
if(p_methodName.compareTo("updateUser__java_lang_String__java_lang_Object__java_lang_Object") == 0)
{
    p_cdr.write_wstring((String)p_args[0]);
    // Both object arguments of updateUser are written one after the other, after the leading wide
    // string.
    serializingObjectToCDR(p_args[1], p_cdr);
    serializingObjectToCDR(p_args[2], p_cdr);
    return;
}
else
if(p_methodName.compareTo("deleteUser__java_lang_String") == 0)
{
    p_cdr.write_wstring((String)p_args[0]);
    return;
}
else
if(p_methodName.compareTo("getUsers") == 0)
{
    return;
}
else
throw new StubException(new StringBuffer().append("marshalParameters() unsupport such method -> ").append(p_methodName).toString());
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause, so the lazy lookups in the call methods need no try block.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

}
