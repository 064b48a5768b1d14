/*
 * Decodes security admin requests from a CDR stream and decides how their replies are written. The
 * client sends a mangled name, the method name joined to its parameter types by double
 * underscores. unmarshalMethod keeps that name as the alias, cuts it to the plain name, sets the
 * parameter types and reads the arguments in order. marshalReturnValue later picks the reply
 * format by the alias. The Class objects for parameter types are cached in static fields on first
 * use.
 */
package pku.as.security.admin;

import java.rmi.RemoteException;

import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.proxy.BaseSkeleton;
import pku.as.communication.proxy.SkeletonException;

public class SecurityAdminSkeleton extends BaseSkeleton {
	protected Object getInstance() {
		return this;
	}

	public void unmarshalMethod(cspiMsg p_cspiMsg)
	throws SkeletonException, Exception {
		// Reads the common request header, including m_methodName, before the arguments are
		// decoded.
		unmarshalMethodWithoutParams(p_cspiMsg);
		InputCDRStream t_in = (InputCDRStream)p_cspiMsg.m_inEncapsulation;
		String t_name = p_cspiMsg.m_methodName;

		// These three share the (String, Object) signature, so the plain name is cut at the first
		// "__"; for example, "logon__java_lang_String__java_lang_Object" becomes "logon".
		if (t_name.compareTo("login__java_lang_String__java_lang_Object") == 0
				|| t_name.compareTo("logon__java_lang_String__java_lang_Object") == 0
				|| t_name.compareTo("addUser__java_lang_String__java_lang_Object") == 0) {
			p_cspiMsg.m_methodAlias = t_name;
			p_cspiMsg.m_methodName = t_name.substring(0, t_name.indexOf("__"));
			p_cspiMsg.m_paramTypes = new Class[] { stringClass(), objectClass() };
			p_cspiMsg.m_args = new Object[2];
			// Reads must follow the client's write order: a wide string, then a serialized object.
			p_cspiMsg.m_args[0] = t_in.read_wstring();
			p_cspiMsg.m_args[1] = deserializingObjectFromCDR(t_in);
			// Placeholder; the proxy overwrites it with the reflected method's return type.
			p_cspiMsg.m_returnType = void.class;
			return;
		}
		if (t_name.compareTo("updateUser__java_lang_String__java_lang_Object__java_lang_Object") == 0) {
			p_cspiMsg.m_methodAlias = t_name;
			p_cspiMsg.m_methodName = "updateUser";
			p_cspiMsg.m_paramTypes = new Class[] { stringClass(), objectClass(), objectClass() };
			p_cspiMsg.m_args = new Object[3];
			p_cspiMsg.m_args[0] = t_in.read_wstring();
			p_cspiMsg.m_args[1] = deserializingObjectFromCDR(t_in);
			p_cspiMsg.m_args[2] = deserializingObjectFromCDR(t_in);
			p_cspiMsg.m_returnType = void.class;
			return;
		}
		if (t_name.compareTo("deleteUser__java_lang_String") == 0) {
			p_cspiMsg.m_methodAlias = t_name;
			p_cspiMsg.m_methodName = "deleteUser";
			p_cspiMsg.m_paramTypes = new Class[] { stringClass() };
			p_cspiMsg.m_args = new Object[] { t_in.read_wstring() };
			p_cspiMsg.m_returnType = void.class;
			return;
		}
		// Methods without parameters carry no type suffix, so m_methodName stays unchanged;
		// getUsers is the only one here that returns a value, a Collection.
		if (t_name.compareTo("logout") == 0 || t_name.compareTo("getUsers") == 0) {
			p_cspiMsg.m_methodAlias = t_name;
			p_cspiMsg.m_paramTypes = new Class[0];
			p_cspiMsg.m_args = new Object[0];
			p_cspiMsg.m_returnType = (t_name.compareTo("logout") == 0) ? void.class : collectionClass();
			return;
		}
        // Any name not matched above ends here, and m_methodName is still the unmodified request
        // name.
        throw new SkeletonException(new StringBuffer().append("unmarshalMethod() unsupported such method -> ").append(p_cspiMsg.m_methodName).toString());
	}

	public void marshalReturnValue(cspiMsg p_cspiMsg, OutputCDRStream p_cdr)
	throws SkeletonException, Exception {
		// A RemoteException result is sent back as its text only.
		if ((p_cspiMsg.m_returnValue != null) && ((p_cspiMsg.m_returnValue instanceof RemoteException))) {
			p_cdr.write_wstring(((RemoteException)p_cspiMsg.m_returnValue).toString());
			return;
		}

		String t_alias = p_cspiMsg.m_methodAlias;
		if (t_alias.compareTo("getUsers") == 0) {
			// Puts the full mangled name back into m_methodName, which unmarshalMethod had
			// shortened.
			p_cspiMsg.m_methodName = t_alias;
			serializingObjectToCDR(p_cspiMsg.m_returnValue, p_cdr);
			return;
		}
		if (t_alias.compareTo("login__java_lang_String__java_lang_Object") == 0
				|| t_alias.compareTo("logon__java_lang_String__java_lang_Object") == 0
				|| t_alias.compareTo("addUser__java_lang_String__java_lang_Object") == 0
				|| t_alias.compareTo("updateUser__java_lang_String__java_lang_Object__java_lang_Object") == 0
				|| t_alias.compareTo("deleteUser__java_lang_String") == 0
				|| t_alias.compareTo("logout") == 0) {
			// void methods: no reply body
			p_cspiMsg.m_methodName = t_alias;
			return;
		}
        // Reached for any alias not listed above, including one that unmarshalMethod never set.
        throw new SkeletonException(new StringBuffer().append("marshalReturnValue() unsupport such method -> ").append(p_cspiMsg.m_methodName).toString());
	}

	static Class stringClass() {
		// Lazily resolved; threads that race here resolve the same class, so whichever write lands
		// last is harmless.
		return (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
	}

	static Class objectClass() {
		return (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass);
	}

	static Class collectionClass() {
		return (collectionClass == null ? (collectionClass = classForName("java.util.Collection")) : collectionClass);
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping it as the cause,
	 * so callers need no throws clause.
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
	static Class objectClass;
	static Class collectionClass;
}
