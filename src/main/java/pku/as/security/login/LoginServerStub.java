/*
 * Client-side proxy that turns LoginServer calls into CDR messages. Each method connects, fills a
 * message with the mangled method name, the declared parameter types and the arguments, and sends
 * it through m_ctor. It then interprets the reply type left in that same message.
 * marshalParameters encodes the arguments in the exact order LoginServerSkeleton decodes them.
 */
package pku.as.security.login;

import java.rmi.RemoteException;
import java.security.Principal;

import javax.security.auth.login.LoginException;

import pku.as.communication.CommException;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.proxy.BaseStub;
import pku.as.communication.proxy.StubException;

public class LoginServerStub extends BaseStub implements LoginServer {
	protected Object getInstance() {
		return this;
	}

	public Object login(String domain, Principal principal, Object credential)
	throws LoginException, RemoteException {
		// connect runs on every call, before the message is created.
		connect();
		cspiMsg t_cspiMsg = newCspiMsg();
		t_cspiMsg.ssl = false;
		// This string has to match the skeleton's comparison exactly, or the server rejects the
		// call as unsupported.
		t_cspiMsg.m_methodName = "login__java_lang_String__java_security_Principal__java_lang_Object";
		t_cspiMsg.m_paramTypes = new Class[3];
		t_cspiMsg.m_args = new Object[3];
		t_cspiMsg.m_paramTypes[0] = (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		t_cspiMsg.m_args[0] = domain;
		t_cspiMsg.m_paramTypes[1] = (principalClass == null ? (principalClass = classForName("java.security.Principal")) : principalClass);
		t_cspiMsg.m_args[1] = principal;
		t_cspiMsg.m_paramTypes[2] = (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass);
		t_cspiMsg.m_args[2] = credential;
		try {
			// A transport failure is reported only as a RemoteException carrying the exception's
			// text, without the original cause.
			m_ctor.send(t_cspiMsg);
		} catch (CommException e) {
			throw new RemoteException(e.toString());
		}
		// A user exception is deserialized from the reply. A LoginException is rethrown unchanged,
		// so callers still see its subtype; anything else is reduced to a RemoteException with its
		// text.
		if (t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN) {
			Object t_ex = deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation);
			if (t_ex instanceof LoginException)
				throw (LoginException) t_ex;
			throw new RemoteException(t_ex.toString());
		}
		if (t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN) {
			// On a normal reply, the deserialized object is the token the server issued.
			return deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation);
		}
		// Reached when the reply type is neither a user exception nor a normal reply.
		throw new RemoteException("unknow error");
	}

	public void logout(String domain, Principal principal, Object credential)
	throws RemoteException {
		connect();
		cspiMsg t_cspiMsg = newCspiMsg();
		t_cspiMsg.ssl = false;
		t_cspiMsg.m_methodName = "logout__java_lang_String__java_security_Principal__java_lang_Object";
		t_cspiMsg.m_paramTypes = new Class[3];
		t_cspiMsg.m_args = new Object[3];
		t_cspiMsg.m_paramTypes[0] = (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		t_cspiMsg.m_args[0] = domain;
		t_cspiMsg.m_paramTypes[1] = (principalClass == null ? (principalClass = classForName("java.security.Principal")) : principalClass);
		t_cspiMsg.m_args[1] = principal;
		t_cspiMsg.m_paramTypes[2] = (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass);
		t_cspiMsg.m_args[2] = credential;
		try {
			m_ctor.send(t_cspiMsg);
		} catch (CommException e) {
			throw new RemoteException(e.toString());
		}
		// Logout declares only RemoteException, so every user exception is converted to one, using
		// its text.
		if (t_cspiMsg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN)
			throw new RemoteException(deserializingObjectFromCDR((InputCDRStream)t_cspiMsg.m_inEncapsulation).toString());
		if (t_cspiMsg.m_type == cspiMsg.CSPI_MSG_REPLY_IN)
			return;
		throw new RemoteException("unknow error");
	}

	/**
	 * The domain is written as a wide string and the principal and credential as serialized
	 * objects, matching the skeleton's read order. A null domain reaches write_wstring as null.
	 */
	public void marshalParameters(String p_methodName, Class[] p_paramTypes, Object[] p_args, Object[] p_context, OutputCDRStream p_cdr)
	throws StubException, Exception {
		if (p_methodName.compareTo("login__java_lang_String__java_security_Principal__java_lang_Object") == 0) {
			p_cdr.write_wstring((String)p_args[0]);
			serializingObjectToCDR(p_args[1], p_cdr);
			serializingObjectToCDR(p_args[2], p_cdr);
			return;
		}
		else if (p_methodName.compareTo("logout__java_lang_String__java_security_Principal__java_lang_Object") == 0) {
			p_cdr.write_wstring((String)p_args[0]);
			serializingObjectToCDR(p_args[1], p_cdr);
			serializingObjectToCDR(p_args[2], p_cdr);
			return;
		}
		throw new StubException(new StringBuffer().append("marshalParameters() unsupport such method -> ").append(p_methodName).toString());
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, keeping the cause, so the lazy Class
	 * lookups below need no checked handling.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		}
	}

	static Class stringClass;
	static Class principalClass;
	static Class objectClass;
}
