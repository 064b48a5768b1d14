/*
 * Short-circuits a remote call when the callee's IIOP host and port are registered in the in-VM
 * name service. The message is rewritten for local delivery. Its non-primitive serializable
 * arguments are turned into bytes and rebuilt while the target application's loader is the thread
 * context loader. The target is then invoked directly, and its return value is passed through
 * serialization again. intravm returns false so the call goes the normal remote way, or true once
 * the reply or error is already in the message.
 */
package pku.as.communication.iiop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import pku.as.application.Application;
import pku.as.communication.PkuObjectInputStream;
import pku.as.communication.Upper;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.iiop.ProfileBody;
import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.proxy.NullObject;
import pku.as.communication.proxy.ProxyUtil;
import pku.as.logger.Log;
import pku.as.naming.SmartNSIntravm;

/**
 * 类名 : ConnectorIntravm <br>
 * 内容 : <br>
 * 功能 : 同一个虚拟机内的连接器 <br>
 */

public class ConnectorIntravm {

	/**
	 * Shared intra-VM name service, keyed by "host:port"; a found entry is used below both as an
	 * Application and as an Upper.
	 */
	static SmartNSIntravm m_nsIntravm = SmartNSIntravm.getInstance();
	private static Log m_log = new Log("ConnectorIntravm");
	
	/**
	 * 方法名 : intravm(cspiMsg mi) <br>
	 * 功能 : 解析同一个VM内的请求 <br>
	 * 输入 : 调用信息 <br>
	 * 输出 : true-同VM内请求解析成功； false-跨VM内请求解析失败 <br>
	 */

	public static boolean intravm(cspiMsg msg) throws RemoteException {

		//IOR
		ProfileBody pb;
		Object target;
		//get hostname and port, construct key
		//if not exists in ns, return false
		//Note lookup may crash, esp. when the name does not even follow the format
		try {
			// Any failure here, such as a callee that is not an IOR or has no IIOP profile, or a
			// lookup that throws, means the call is not treated as local.
			pb = ((IOR) msg.m_callee).getIIOPProfile();
			target = m_nsIntravm.lookup(pb.host + ":" + pb.port);
		} catch (Exception e) {
			return false;
		}
		
		if (target == null) {
			return false;
		}
		
		try {
			msg.m_intravm = true;
			// From here on the callee is the bare object key, and the method name drops everything
			// from the first "__", so "getName__long" becomes "getName".
			msg.m_callee = pb.object_key;
			int endi = msg.m_methodName.indexOf("__");
			if(endi!=-1)
				msg.m_methodName = msg.m_methodName.substring(0,endi);
			
			if (msg.m_args == null){
				//do nothing
			}else{
				// Null arguments become the serialized NullObject so that dealWithIntravm can
				// restore null; primitive-typed arguments and those ProxyUtil.isSerializable
				// rejects pass through unchanged.
				for (int i = 0; i < msg.m_args.length; i++) {
					if (msg.m_args[i]==null){
						msg.m_args[i] = serializingObject(null);
					}
					else if (ProxyUtil.isSerializable(msg.m_args[i].getClass()) && !msg.m_paramTypes[i].isPrimitive()){
						msg.m_args[i] = serializingObject(msg.m_args[i]);
					}
				}	
			}
		} catch (Exception e) {
			// A failure while converting arguments returns false with the callee, method name and
			// any already converted arguments left rewritten in msg.
			return false;
		}	
		
		try {
			// 在应用的类加载器下反序列化参数
			ClassLoader appClassLoader = ((Application) target).getAppLoader();
			
			// The caller's context loader is saved and restored in finally, so the calling thread
			// keeps it even if rebuilding an argument throws.
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(appClassLoader);
			
			try {
				dealWithIntravm((Application) target, msg);
			} finally {
				Thread.currentThread().setContextClassLoader(cl);
			}
			
			((Upper) target).invoked(msg);
			
			// Replies that are IORs or exceptions, and calls with no return type, are left as they
			// are.
			if (msg.m_returnType != null  
					&& !(msg.m_returnValue instanceof IOR) 
					&& !(msg.m_returnValue instanceof Exception)){
				if (msg.m_returnValue!=null && ProxyUtil.isSerializable(msg.m_returnValue.getClass()) && !msg.m_returnType.isPrimitive()){
					msg.m_returnValue = serializingObject(msg.m_returnValue);	
				}
				else if (msg.m_returnValue instanceof Enumeration){
					ArrayList t_iors = new ArrayList();
					Enumeration t_enum = (Enumeration) msg.m_returnValue;
					while (t_enum.hasMoreElements()) {
						Object t_obj = t_enum.nextElement();
						t_iors.add(t_obj);
					}
					msg.m_returnValue = serializingObject(t_iors);
				}
				else if (msg.m_returnValue instanceof Collection){
					ArrayList t_iors = new ArrayList((Collection) msg.m_returnValue);
					msg.m_returnValue = serializingObject(t_iors);
				
				}
			}
			
			// A user exception in either direction is reported as incoming, with a generic
			// RemoteException when the target left no value.
			if(msg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_IN || msg.m_type == cspiMsg.CSPI_MSG_USEREXCEPTION_OUT){
				msg.m_type = cspiMsg.CSPI_MSG_USEREXCEPTION_IN;
				if (msg.m_returnValue == null)
					msg.m_returnValue = new RemoteException("ConnectorIntravm.intravm() error: UNKNOW REASON");
			}
			else{
				msg.m_type = cspiMsg.CSPI_MSG_REPLY_IN;
			}
			return true;
		} catch (Exception e) {
			// Once the target is found, failures are reported inside the message and true is still
			// returned, so the call does not fall back to the remote path.
			msg.m_type = cspiMsg.CSPI_MSG_USEREXCEPTION_IN;
			msg.m_returnValue = new RemoteException("ConnectorIntravm.intravm() error", e);
			return true;
		}
	}

	/**
	 * Rebuilds arguments under the current context loader: each matching parameter type is looked
	 * up again by name and initialized, then its bytes are deserialized. The cast to byte[] holds
	 * only for arguments that intravm converted, so this test has to accept exactly those.
	 */
	static void dealWithIntravm(Application target, cspiMsg mi) throws Exception{
		if (mi.m_paramTypes == null)
			return;
		for(int i=0; i<mi.m_paramTypes.length;i++){
			if(ProxyUtil.isSerializable(mi.m_args[i].getClass()) && !mi.m_paramTypes[i].isPrimitive()){		
				mi.m_paramTypes[i] = Class.forName(mi.m_paramTypes[i].getName(), true, Thread.currentThread().getContextClassLoader());
				mi.m_args[i] = deserializingObject((byte[])mi.m_args[i]);
			}
		}
	}


	/**
	 * Writes one object into a fresh byte array; null is replaced by a NullObject so the bytes
	 * always hold an object.
	 */
	static byte[] serializingObject(Object p_obj) throws Exception{
		if (p_obj==null)
			p_obj = new NullObject();
		ByteArrayOutputStream t_baos = new ByteArrayOutputStream();
		ObjectOutputStream t_oos = new ObjectOutputStream(t_baos);
		t_oos.writeObject(p_obj);
		return t_baos.toByteArray();
		
	}
	
	/**
	 * Reverses serializingObject through PkuObjectInputStream, turning a NullObject back into
	 * null.
	 */
	static Object deserializingObject(byte[] bytes) throws Exception{
		
		ObjectInputStream t_ois = new PkuObjectInputStream(
				new ByteArrayInputStream(bytes));
		Object p_obj = t_ois.readObject();
		if (p_obj instanceof NullObject)
			p_obj = null;
		return p_obj;
	}
	
	/**
	 * Deep copy made by writing the object out and reading it back; null returns null without a
	 * stream, and no NullObject mapping is involved.
	 */
	static Object cloningObject(Object p_obj) throws Exception {
		if (p_obj==null)
			return null;
		ByteArrayOutputStream t_baos = new ByteArrayOutputStream();
		ObjectOutputStream t_oos = new ObjectOutputStream(t_baos);
		t_oos.writeObject(p_obj);
		byte[] t_bytes = t_baos.toByteArray();
		ObjectInputStream t_ois = new PkuObjectInputStream(
				new ByteArrayInputStream(t_bytes));
		return t_ois.readObject();
	}
	
}
