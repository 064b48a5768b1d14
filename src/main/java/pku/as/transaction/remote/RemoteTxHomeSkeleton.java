/*
 * Server-side decoder and encoder for RemoteTxHome calls. unmarshalMethod matches the wire method
 * name and fills the cspiMsg with the Java method name, parameter types and decoded arguments.
 * marshalReturnValue then writes the result into the CDR stream, choosing the method by the
 * m_methodAlias set earlier, so both must run in that order on the same message. Class objects are
 * loaded on first use and cached in static fields.
 */
package pku.as.transaction.remote;

import java.rmi.RemoteException;

import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.proxy.BaseSkeleton;
import pku.as.communication.proxy.SkeletonException;

public class RemoteTxHomeSkeleton extends BaseSkeleton {
    protected Object getInstance(){
        return this;
    }

    /**
     * Wire names carry parameter types after a double underscore, such as
     * removeSession__java_lang_Object. They are mapped back to the Java name, while the wire name
     * is kept in m_methodAlias for the reply.
     */
    public void unmarshalMethod(cspiMsg p_cspiMsg) throws SkeletonException, Exception{
        unmarshalMethodWithoutParams(p_cspiMsg);
        if(p_cspiMsg.m_methodName.compareTo("createSession")==0){
            p_cspiMsg.m_methodAlias = "createSession";
            p_cspiMsg.m_methodName = "createSession";
            p_cspiMsg.m_paramTypes = null;
            p_cspiMsg.m_args = null;
            // The first call loads the class and caches it; later calls reuse the cached value.
            p_cspiMsg.m_returnType = classRemoteTx == null ? (classRemoteTx = loadClass("pku.as.transaction.remote.RemoteTx")) : classRemoteTx;
            return;
        }
        if(p_cspiMsg.m_methodName.compareTo("removeSession__java_lang_Object")==0){
            p_cspiMsg.m_methodAlias = "removeSession__java_lang_Object";
            p_cspiMsg.m_methodName = "removeSession";
            p_cspiMsg.m_paramTypes = new Class[1];
            p_cspiMsg.m_args = new Object[1];

            // The single argument is decoded from the request body before its type is recorded.
            p_cspiMsg.m_args[0] = deserializingObjectFromCDR((InputCDRStream)p_cspiMsg.m_inEncapsulation);

            p_cspiMsg.m_paramTypes[0] = classObject == null ? (classObject = loadClass("java.lang.Object")) : classObject;
            p_cspiMsg.m_returnType = null;
            return;
        }
        // Any other wire name is rejected.
        throw new SkeletonException("unmarshalMethod() unsupported such method -> " + p_cspiMsg.m_methodName);
    }

    public void marshalReturnValue(cspiMsg p_cspiMsg, OutputCDRStream p_cdr) throws SkeletonException, Exception{
        // A RemoteException result takes precedence over the method dispatch and is sent only as
        // its toString text.
        if(p_cspiMsg.m_returnValue!=null){
            if(p_cspiMsg.m_returnValue instanceof RemoteException){
                p_cdr.write_wstring(((RemoteException)p_cspiMsg.m_returnValue).toString());
                return;
            }
        }

        if(p_cspiMsg.m_methodAlias.compareTo("createSession")==0){
            p_cspiMsg.m_methodName = "createSession";

            // A server object returned as an IOR is sent as a narrowed RemoteTxStub so the client
            // receives a callable proxy; any other value, including null, is serialized as is.
            if(p_cspiMsg.m_returnValue!=null && p_cspiMsg.m_returnValue instanceof IOR){
                RemoteTxStub t_stub=new RemoteTxStub();
                t_stub.narrow((IOR)p_cspiMsg.m_returnValue);
                serializingObjectToCDR((java.lang.Object)t_stub, p_cdr);
            }
            else{
                serializingObjectToCDR(p_cspiMsg.m_returnValue, p_cdr);
            }
            return;
        }

        // void method: nothing is written to the stream.
        if(p_cspiMsg.m_methodAlias.compareTo("removeSession__java_lang_Object")==0){
            p_cspiMsg.m_methodName = "removeSession__java_lang_Object";

            // do not return value for this method
            return;
        }
        throw new SkeletonException("marshalReturnValue() unsupport such method -> " + p_cspiMsg.m_methodName);
    }

    static Class classRemoteTx;
    static Class classObject;
    /**
     * A missing class becomes a NoClassDefFoundError with the original exception as cause, not a
     * checked exception.
     */
    static Class loadClass(String className) {
        try { return Class.forName(className); }
        catch(ClassNotFoundException e)
        { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
    }

}
