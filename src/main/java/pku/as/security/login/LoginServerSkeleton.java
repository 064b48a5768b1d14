/*
 * Server-side dispatcher for the two LoginServer methods carried over the CDR transport.
 * unmarshalMethod decodes the argument list for a mangled method name and swaps in the plain Java
 * name, keeping the mangled form in m_methodAlias. marshalReturnValue later uses that alias to
 * encode the result and put the mangled name back. The arguments are read in the order
 * LoginServerStub writes them: a wide string, then two serialized objects.
 */
package pku.as.security.login;

import java.rmi.RemoteException;

import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.proxy.BaseSkeleton;
import pku.as.communication.proxy.SkeletonException;

public class LoginServerSkeleton extends BaseSkeleton {
	protected Object getInstance() {
		return this;
	}

	public void unmarshalMethod(cspiMsg p_cspiMsg)
	throws SkeletonException, Exception {
		unmarshalMethodWithoutParams(p_cspiMsg);

		// The mangled name must equal the string LoginServerStub sends. Any other name falls
		// through to the SkeletonException at the end of the method.
		if (p_cspiMsg.m_methodName.compareTo("login__java_lang_String__java_security_Principal__java_lang_Object") == 0) {
			p_cspiMsg.m_methodAlias = "login__java_lang_String__java_security_Principal__java_lang_Object";
			p_cspiMsg.m_methodName = "login";
			p_cspiMsg.m_paramTypes = new Class[3];
			p_cspiMsg.m_args = new Object[3];
			// The domain is read as a wide string, and its parameter type is taken from the
			// decoded value's class rather than declared.
			p_cspiMsg.m_args[0] = ((InputCDRStream)p_cspiMsg.m_inEncapsulation).read_wstring();
			p_cspiMsg.m_paramTypes[0] = p_cspiMsg.m_args[0].getClass();
			p_cspiMsg.m_args[1] = deserializingObjectFromCDR((InputCDRStream)p_cspiMsg.m_inEncapsulation);
			// Declared types are used for the principal and credential, so method lookup matches
			// login's signature even when the decoded objects are subclasses.
			p_cspiMsg.m_paramTypes[1] = (principalClass == null ? (principalClass = classForName("java.security.Principal")) : principalClass);
			p_cspiMsg.m_args[2] = deserializingObjectFromCDR((InputCDRStream)p_cspiMsg.m_inEncapsulation);
			p_cspiMsg.m_paramTypes[2] = (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass);
			p_cspiMsg.m_returnType = (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass);
			return;
		}
		if (p_cspiMsg.m_methodName.compareTo("logout__java_lang_String__java_security_Principal__java_lang_Object") == 0) {
			p_cspiMsg.m_methodAlias = "logout__java_lang_String__java_security_Principal__java_lang_Object";
			p_cspiMsg.m_methodName = "logout";
			p_cspiMsg.m_paramTypes = new Class[3];
			p_cspiMsg.m_args = new Object[3];
			p_cspiMsg.m_args[0] = ((InputCDRStream)p_cspiMsg.m_inEncapsulation).read_wstring();
			p_cspiMsg.m_paramTypes[0] = p_cspiMsg.m_args[0].getClass();
			p_cspiMsg.m_args[1] = deserializingObjectFromCDR((InputCDRStream)p_cspiMsg.m_inEncapsulation);
			p_cspiMsg.m_paramTypes[1] = (principalClass == null ? (principalClass = classForName("java.security.Principal")) : principalClass);
			p_cspiMsg.m_args[2] = deserializingObjectFromCDR((InputCDRStream)p_cspiMsg.m_inEncapsulation);
			p_cspiMsg.m_paramTypes[2] = (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass);
			// A null return type marks logout as returning nothing.
			p_cspiMsg.m_returnType = null;
			return;
		}
        throw new SkeletonException(new StringBuffer().append("unmarshalMethod() unsupported such method -> ").append(p_cspiMsg.m_methodName).toString());
	}

	public void marshalReturnValue(cspiMsg p_cspiMsg, OutputCDRStream p_cdr)
	throws SkeletonException, Exception {
		// A RemoteException result is sent only as its string text, never as a serialized object.
		if ((p_cspiMsg.m_returnValue != null) && ((p_cspiMsg.m_returnValue instanceof RemoteException))) {
			p_cdr.write_wstring(((RemoteException)p_cspiMsg.m_returnValue).toString());
			return;
		}

		// For login, the token is serialized. For logout, nothing is written to the stream.
		if (p_cspiMsg.m_methodAlias.compareTo("login__java_lang_String__java_security_Principal__java_lang_Object") == 0) {
			p_cspiMsg.m_methodName = "login__java_lang_String__java_security_Principal__java_lang_Object";
			serializingObjectToCDR(p_cspiMsg.m_returnValue, p_cdr);
			return;
		}
		if (p_cspiMsg.m_methodAlias.compareTo("logout__java_lang_String__java_security_Principal__java_lang_Object") == 0) {
			p_cspiMsg.m_methodName = "logout__java_lang_String__java_security_Principal__java_lang_Object";
			return;
		}
        throw new SkeletonException(new StringBuffer().append("marshalReturnValue() unsupport such method -> ").append(p_cspiMsg.m_methodName).toString());
	}

	/**
	 * Turns the checked ClassNotFoundException into an error, so the lazy lookups can sit inside
	 * expressions without a try block.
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

	/**
	 * These fields are filled lazily on first use and then reused by every later call.
	 */
	static Class principalClass;
	static Class objectClass;
}
