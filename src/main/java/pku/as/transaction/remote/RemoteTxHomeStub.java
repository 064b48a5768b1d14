/*
 * Client-side proxy for RemoteTxHome. Each call connects, builds a cspiMsg carrying the wire
 * method name and arguments, sends it through m_ctor, and reads the reply type from the same
 * message once send returns. Send failures, user-exception replies and unexpected reply types all
 * surface as RemoteException with only text, not the original exception. marshalParameters encodes
 * arguments for the same wire names the skeleton decodes, so names added on one side must be added
 * on the other.
 */
package pku.as.transaction.remote;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

import pku.as.communication.CommException;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.proxy.BaseStub;
import pku.as.communication.proxy.StubException;

public class RemoteTxHomeStub extends BaseStub implements RemoteTxHome {

    protected Object getInstance(){
        return this;
    }

    public RemoteTx createSession() throws RemoteException,CreateException{
        connect();
        cspiMsg t_cspiMsg=newCspiMsg();
        t_cspiMsg.ssl=false;

        t_cspiMsg.m_methodName="createSession";
        t_cspiMsg.m_paramTypes=null;
        t_cspiMsg.m_args=null;
        try{
            m_ctor.send(t_cspiMsg);
        }catch(CommException e){
            throw new RemoteException(e.toString());
        }
        // 6: error reply
        if(t_cspiMsg.m_type==cspiMsg.CSPI_MSG_USEREXCEPTION_IN){
            throw new RemoteException(
                deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation).toString()
            );
        }

        // 4: normal reply
        if(t_cspiMsg.m_type==cspiMsg.CSPI_MSG_REPLY_IN) {
            // The cast expects the body to decode to a RemoteTx, such as the stub the skeleton
            // serializes from an IOR; anything else raises ClassCastException.
            return (RemoteTx)deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation);
        }

        // Any reply type other than the two handled above.
        throw new RemoteException("unknow error");
    }

    public void removeSession(java.lang.Object object)throws RemoteException{
        connect();
        cspiMsg t_cspiMsg=newCspiMsg();
        t_cspiMsg.ssl=false;

        // The wire name encodes the parameter type and must match the skeleton's string exactly.
        t_cspiMsg.m_methodName="removeSession__java_lang_Object";
        t_cspiMsg.m_paramTypes=new Class[1];
        t_cspiMsg.m_args=new Object[1];
        t_cspiMsg.m_paramTypes[0]=classObject==null?(classObject=loadClass("java.lang.Object")):classObject;
        t_cspiMsg.m_args[0]=object;

        try{
            m_ctor.send(t_cspiMsg);
        }catch(CommException e){
            throw new RemoteException(e.toString());
        }
        if(t_cspiMsg.m_type==cspiMsg.CSPI_MSG_USEREXCEPTION_IN){
            throw new RemoteException(
                deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation).toString()
            );
        }

        // void method: a normal reply has no body to decode.
        if(t_cspiMsg.m_type==cspiMsg.CSPI_MSG_REPLY_IN) {
            return;
        }

        throw new RemoteException("unknow error");
    }

    public void marshalParameters(String p_methodName, Class[] p_paramTypes, Object[] p_args, Object[] p_context, OutputCDRStream p_cdr)
            throws StubException, Exception{
        // createSession takes no arguments, so nothing is written.
        if(p_methodName.compareTo("createSession")==0){
            return;
        }

        if(p_methodName.compareTo("removeSession__java_lang_Object")==0){
            // Only p_args[0] is written; p_paramTypes and p_context are not used here.
            serializingObjectToCDR(p_args[0], p_cdr);
            return;
        }

        throw new StubException("marshalParameters() unsupport such method -> " + p_methodName);
    }

    /**
     * This cache is separate from the skeleton's field of the same name.
     */
    static Class classObject;
    static Class loadClass(String className) {
        try { return Class.forName(className); }
        catch(ClassNotFoundException e)
        { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
    }

}
