/*
 * Decodes incoming RemoteTx requests and encodes their replies. unmarshalMethod reads the method
 * name through the base class and maps each supported wire name to its Java method name. It keeps
 * the wire name in m_methodAlias and fills parameter types, arguments and return type from the CDR
 * input, after which RemoteTxProxy matches and invokes the method. marshalReturnValue then picks
 * the reply encoding from that alias and puts the wire name back into m_methodName, so it needs a
 * message already passed through unmarshalMethod.
 */
package pku.as.transaction.remote;

import java.rmi.RemoteException;

import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.proxy.BaseSkeleton;
import pku.as.communication.proxy.SkeletonException;

/**
 * RemoteTx skeleton implementation
 *
 */
public class RemoteTxSkeleton extends BaseSkeleton {

	/**
	 * The skeleton returns itself as its instance.
	 */
	protected Object getInstance() {
		return this;
	}

	public void unmarshalMethod(cspiMsg p_cspiMsg)throws SkeletonException, Exception {
		unmarshalMethodWithoutParams(p_cspiMsg);
		// createTransaction takes no arguments, and its return type is recorded as Xid.
		if (p_cspiMsg.m_methodName.compareTo("createTransaction") == 0) {
			p_cspiMsg.m_methodAlias = "createTransaction";
			p_cspiMsg.m_methodName = "createTransaction";
			p_cspiMsg.m_paramTypes = null;
			p_cspiMsg.m_args = null;
			// The Xid class is looked up once and cached in xidClass for later calls.
			p_cspiMsg.m_returnType = xidClass == null ? (xidClass = classForName("javax.transaction.xa.Xid")): xidClass;
			return;
		} else if (p_cspiMsg.m_methodName.compareTo("commitTx__pku_as_transaction_GlobalId") == 0) {
			p_cspiMsg.m_methodAlias = "commitTx__pku_as_transaction_GlobalId";
			p_cspiMsg.m_methodName = "commitTx";
			p_cspiMsg.m_paramTypes = new Class[1];
			p_cspiMsg.m_args = new Object[1];
			// The argument is read as a serialized object, and its type is recorded as Xid so
			// getMatchedMethod accepts a declared parameter assignable from Xid.
			p_cspiMsg.m_args[0] = deserializingObjectFromCDR((InputCDRStream) p_cspiMsg.m_inEncapsulation);
			p_cspiMsg.m_paramTypes[0] = xidClass == null ? (xidClass = classForName("javax.transaction.xa.Xid")): xidClass;
			p_cspiMsg.m_returnType = null;
			return;
		} else if (p_cspiMsg.m_methodName.compareTo("rollbackTx__pku_as_transaction_GlobalId") == 0) {
			p_cspiMsg.m_methodAlias = "rollbackTx__pku_as_transaction_GlobalId";
			p_cspiMsg.m_methodName = "rollbackTx";
			p_cspiMsg.m_paramTypes = new Class[1];
			p_cspiMsg.m_args = new Object[1];
			p_cspiMsg.m_args[0] = deserializingObjectFromCDR((InputCDRStream) p_cspiMsg.m_inEncapsulation);
			p_cspiMsg.m_paramTypes[0] = xidClass == null ? (xidClass = classForName("javax.transaction.xa.Xid")): xidClass;
			p_cspiMsg.m_returnType = null;
			return;
		} else if (p_cspiMsg.m_methodName.compareTo("getTxStatus__pku_as_transaction_GlobalId") == 0) {
			p_cspiMsg.m_methodAlias = "getTxStatus__pku_as_transaction_GlobalId";
			p_cspiMsg.m_methodName = "getTxStatus";
			p_cspiMsg.m_paramTypes = new Class[1];
			p_cspiMsg.m_args = new Object[1];
			p_cspiMsg.m_args[0] = deserializingObjectFromCDR((InputCDRStream) p_cspiMsg.m_inEncapsulation);
			p_cspiMsg.m_paramTypes[0] = xidClass == null ? (xidClass = classForName("javax.transaction.xa.Xid")): xidClass;
			p_cspiMsg.m_returnType = int.class;
			return;
		} else if (p_cspiMsg.m_methodName.compareTo("setTxRollbackOnly__pku_as_transaction_GlobalId") == 0) {
			p_cspiMsg.m_methodAlias = "setTxRollbackOnly__pku_as_transaction_GlobalId";
			p_cspiMsg.m_methodName = "setTxRollbackOnly";
			p_cspiMsg.m_paramTypes = new Class[1];
			p_cspiMsg.m_args = new Object[1];
			p_cspiMsg.m_args[0] = deserializingObjectFromCDR((InputCDRStream) p_cspiMsg.m_inEncapsulation);
			p_cspiMsg.m_paramTypes[0] = xidClass == null ? (xidClass = classForName("javax.transaction.xa.Xid")): xidClass;
			p_cspiMsg.m_returnType = null;
			return;
		} else if (p_cspiMsg.m_methodName.compareTo("setTxTransactionTimeout__long") == 0) {
			p_cspiMsg.m_methodAlias = "setTxTransactionTimeout__long";
			p_cspiMsg.m_methodName = "setTxTransactionTimeout";
			p_cspiMsg.m_paramTypes = new Class[1];
			p_cspiMsg.m_args = new Object[1];
			p_cspiMsg.m_paramTypes[0] = int.class;
			// A CDR long is 32 bits, so read_long yields a Java int, which is boxed to match the
			// int parameter type.
			p_cspiMsg.m_args[0] = new Integer(((InputCDRStream) p_cspiMsg.m_inEncapsulation).read_long());
			p_cspiMsg.m_returnType = null;
			return;
		} else if (p_cspiMsg.m_methodName.compareTo("removeInstance") == 0) {
			p_cspiMsg.m_methodAlias = "removeInstance";
			p_cspiMsg.m_methodName = "removeInstance";
			p_cspiMsg.m_paramTypes = null;
			p_cspiMsg.m_args = null;
			p_cspiMsg.m_returnType = null;
			return;
		} else {
			// Unknown names throw here, and RemoteTxProxy passes the exception to msg.exception.
			throw new SkeletonException("unmarshalMethod() unsupported "	+ "such method -> " + p_cspiMsg.m_methodName);
		}
	}
	
	public void marshalReturnValue(cspiMsg p_cspiMsg, OutputCDRStream p_cdr)throws SkeletonException, Exception {
		// A RemoteException result is sent as its string text instead of the normal encoding.
		if (p_cspiMsg.m_returnValue != null && p_cspiMsg.m_returnValue instanceof RemoteException) {
			p_cdr.write_wstring(((RemoteException) p_cspiMsg.m_returnValue).toString());
			return;
		}
		if (p_cspiMsg.m_methodAlias.compareTo("createTransaction") == 0) {
			p_cspiMsg.m_methodName = "createTransaction";
			// The returned transaction id is written as a serialized object, mirroring how
			// arguments are read.
			serializingObjectToCDR(p_cspiMsg.m_returnValue, p_cdr);
			return;
		} else if (p_cspiMsg.m_methodAlias.compareTo("commitTx__pku_as_transaction_GlobalId") == 0) {
			// Methods with no result write nothing and only restore the wire name.
			p_cspiMsg.m_methodName = "commitTx__pku_as_transaction_GlobalId";
			return;
		} else if (p_cspiMsg.m_methodAlias.compareTo("rollbackTx__pku_as_transaction_GlobalId") == 0) {
			p_cspiMsg.m_methodName = "rollbackTx__pku_as_transaction_GlobalId";
			return;
		} else if (p_cspiMsg.m_methodAlias.compareTo("getTxStatus__pku_as_transaction_GlobalId") == 0) {
			p_cspiMsg.m_methodName = "getTxStatus__pku_as_transaction_GlobalId";
			// The result must be an Integer, since it is unboxed and written as a 32-bit CDR long.
			p_cdr.write_long(((Integer) p_cspiMsg.m_returnValue).intValue());
			return;
		} else if (p_cspiMsg.m_methodAlias.compareTo("setTxRollbackOnly__pku_as_transaction_GlobalId") == 0) {
			p_cspiMsg.m_methodName = "setTxRollbackOnly__pku_as_transaction_GlobalId";
			return;
		} else if (p_cspiMsg.m_methodAlias.compareTo("setTxTransactionTimeout__long") == 0) {
			p_cspiMsg.m_methodName = "setTxTransactionTimeout__long";
			return;
		} else if (p_cspiMsg.m_methodAlias.compareTo("removeInstance") == 0) {
			p_cspiMsg.m_methodName = "removeInstance";
			return;
		} else
			throw new SkeletonException(
					"marshalReturnValue() unsupport " + "such method -> "
							+ p_cspiMsg.m_methodName);

	}

	/**
	 * Holds the cached Xid class, shared by all instances and set on first use.
	 */
	private static Class xidClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Wrapping the checked ClassNotFoundException in NoClassDefFoundError lets the lazy
			// lookups above sit inside expressions.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
