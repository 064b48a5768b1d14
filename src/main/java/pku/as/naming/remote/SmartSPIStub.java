/*
 * Client side of the naming lookup. The constructor points the stub at the naming service's
 * reference. lookup builds a request, sends it through m_ctor, and turns the reply into a return
 * value or an exception. The name is written as a wide string by marshalParameters, in the same
 * form that SmartSPISkeleton reads.
 */
package pku.as.naming.remote;

import java.rmi.RemoteException;

import javax.naming.NamingException;

import pku.as.communication.CommException;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.proxy.BaseStub;
import pku.as.communication.proxy.StubException;
import pku.as.naming.SmartSPI;

/**
 * Client side of the server's naming, made by SmartCtxFactory for the host and port of
 * a SmartSPI provider URL.
 */
public class SmartSPIStub extends BaseStub implements SmartSPI {
	public SmartSPIStub(String host, int port) {
		// The object key is the bytes of the SmartSPI class name. The port is narrowed to a short,
		// so a port above 32767, such as 40000, is carried as -25536.
		narrow(IOR.createIOR(host, (short) port, NamingService.TYPE_ID, SmartSPI.class.getName().getBytes()));
	}

	protected Object getInstance() {
		return this;
	}

	public Object lookup(String name) throws NamingException, RemoteException {
		// connect() runs on each lookup, before the message is created.
		connect();
		cspiMsg t_cspiMsg = newCspiMsg();
		t_cspiMsg.ssl = false;
		// This is the wire name, which encodes the parameter type; the skeleton matches on it.
		t_cspiMsg.m_methodName = "lookup__java_lang_String";
		t_cspiMsg.m_paramTypes = new Class[] { String.class };
		t_cspiMsg.m_args = new Object[] { name };
		try {
			m_ctor.send(t_cspiMsg);
		} catch (CommException e) {
			// A transport failure reaches the caller as a RemoteException, as SmartSPI declares.
			throw new RemoteException(e.toString());
		}
		if (t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN) {
			// A user-exception reply carries a serialized exception. A NamingException, such as
			// the one NamingService sends back for an unbound name, is rethrown unchanged; any
			// other exception is wrapped.
			Object t_ex = deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation);
			if (t_ex instanceof NamingException)
				throw (NamingException) t_ex;
			throw new RemoteException(String.valueOf(t_ex));
		}
		if (t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
			return deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation);
		// Any reply type other than a user exception or a normal reply ends here.
		throw new RemoteException("unknow error");
	}

	public void marshalParameters(String p_methodName, Class[] p_paramTypes, Object[] p_args, Object[] p_context, OutputCDRStream p_cdr)
	throws StubException, Exception {
		if (p_methodName.compareTo("lookup__java_lang_String") == 0) {
			p_cdr.write_wstring((String)p_args[0]);
			return;
		}
		throw new StubException(new StringBuffer().append("marshalParameters() unsupport such method -> ").append(p_methodName).toString());
	}
}
