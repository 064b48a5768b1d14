/*
 * Turns a cspiMsg call into a GIOP Request, sends it over a pooled IIOP endpoint and fills the
 * same message with the reply. send picks the GIOP version from the callee IOR and uses it to
 * shape both the MessageHeader and the RequestHeader. It writes the headers, service contexts and
 * stub-marshalled parameters into one OutputCDRStream, gets a live EndPoint from the factory and
 * sends the stream. It then waits for the reply matching the request ID and maps the reply status
 * onto the message. init sizes the endpoint pool from properties and release tears it down.
 */
package pku.as.communication.iiop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Properties;

import pku.as.communication.CommContext;
import pku.as.communication.CommException;
import pku.as.communication.Connector;
import pku.as.communication.cspiMsg;
import pku.as.communication.iiop.giop.GIOP;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.MessageHeader;
import pku.as.communication.iiop.giop.MsgType;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.iiop.giop.ReplyHeader;
import pku.as.communication.iiop.giop.ReplyStatusType;
import pku.as.communication.iiop.giop.RequestHeader;
import pku.as.communication.iiop.giop.SystemExceptionReplyBody;
import pku.as.communication.iiop.giop.TargetAddress;
import pku.as.communication.iiop.giop.Version;
import pku.as.communication.iiop.iiop.ProfileBody;
import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.iiop.iop.ServiceContext;
import pku.as.communication.proxy.BaseStub;
import pku.as.communication.proxy.StubException;
import pku.as.logger.Log;

/**
 * 类名 : ConnectorImpl   <br>
 * 内容 : <br>
 * 功能 : 客户端连接器的具体实现<br>
 */

public class ConnectorImpl implements Connector {

	/**
	 * Next request ID to hand out. It starts at 1 and wraps back to 1, so IDs stay positive.
	 */
	private int m_requestID = 1;
	private EndPointFactory m_endPointFactory = new EndPointFactory();
	private Log m_logger = new Log("Client ConnectorImpl");
	/**
	 * When true, every endpoint used by send has SSL switched on, whatever the message's own ssl
	 * flag says.
	 */
	private boolean m_ssl = false;

	public void setSSL(boolean _ssl) {
		m_ssl = _ssl;
	}

	/**
	 * 方法名 : init() <br>
	 * 功能 : 初始化 <br>
	 * 输入 : properties : 属性列表 <br>
	 * 输出 : 无 <br>
	 */
	public void init(Properties properties) {
		// Integer.decode accepts decimal, 0x hex or leading-zero octal text, with a default pool
		// limit of 1000; malformed text throws NumberFormatException.
		m_endPointFactory.init(Integer.decode(properties.getProperty(
				"pku.as.communication.iiop.connector_connection_max",
				"1000")).intValue());
	}

	/**
	 * 方法名 : release() <br>
	 * 功能 : 释放该连接 <br>
	 * 输入 : 无 <br>
	 * 输出 : 无 <br>
	 */
	public void release() {
		m_endPointFactory.release();
	}

	/**
	 * 方法名 : getRequestID() <br>
	 * 功能 : 获得一个请求ID <br>
	 * 输入 : 无 <br>
	 * 输出 : 请求ID <br>
	 */
	public synchronized int getRequestID() {
		// Synchronized so concurrent sends get distinct IDs. Example: after returning MAX_VALUE-1
		// the field holds MAX_VALUE, is reset to 1, and 1 is returned, so MAX_VALUE itself is
		// never issued.
		if (m_requestID == Integer.MAX_VALUE) {
			m_requestID = 1;
		}
		return (m_requestID++);
	}

	/**
	 * 方法名 : send(cspiMsg p_cspiMsg) <br>
	 * 功能 : 发送请求 <br>
	 * 输入 : 请求消息 <br>
	 * 输出 : 无 <br>
	 */
	public void send(cspiMsg p_cspiMsg) throws CommException {

		// Every version branch below depends on this value; the cast requires m_callee to be an
		// IOR.
		Version t_version = GIOP.checkVersion((IOR) p_cspiMsg.m_callee);

		// 封装GIOP消息到OutputCDRStream

		OutputCDRStream t_outCDR = new OutputCDRStream(false);

		// Marshall the MessageHeader

		MessageHeader t_msgHeader = new MessageHeader(t_version);
		// GIOP 1.0 headers carry a boolean byte_order, while 1.1 and later carry a flags byte,
		// cleared here.
		if (t_version.minor == 0) {
			t_msgHeader.byte_order = true;
		} else {
			t_msgHeader.setFlags(((byte) 0));
		}
		t_msgHeader.message_type = MsgType.Request;
		t_msgHeader.writeToCDR(t_outCDR);

		// 开始封装RequestHeader，同时决定发送的请求类型

		RequestHeader t_reqHeader = new RequestHeader(t_version);
		t_reqHeader.request_id = getRequestID();

		// 1.0/1.1:response_expected 1.2:response_flags

		if (t_version.minor < 2) {
			t_reqHeader.response_expected = true;
		} else {
			// In GIOP 1.2, response_flags 3 asks for a full reply, the counterpart of
			// response_expected=true in 1.0 and 1.1.
			t_reqHeader.response_flags = 3;
		}

		// 1.1或更高版本中消息
		if (t_version.minor > 0) {
			// Zero-filled reserved bytes that the 1.1 and later request headers carry.
			t_reqHeader.reserved = new byte[3];
			t_reqHeader.reserved[0] = 0;
			t_reqHeader.reserved[1] = 0;
			t_reqHeader.reserved[2] = 0;
		}

		/*
		 * 获得profileBody
		 * 1.0:object_key
		 * 1.1:object_key
		 * 1.2:进一步封装成TargetAddress
		 */
		ProfileBody t_iiopProfile = ((IOR) p_cspiMsg.m_callee).getIIOPProfile();
		// Without an IIOP profile there is no host, port or object key, so the send aborts before
		// anything is marshalled.
		if (t_iiopProfile == null) {
			throw new CommException(
					"iiop.ConnectorImpl.send() -> invalid IOR");
		}

		// 1.0 and 1.1 put the object key straight into the header; 1.2 wraps it in a key-addressed
		// TargetAddress.
		if (t_version.minor < 2) {
			t_reqHeader.object_key = t_iiopProfile.object_key;
			t_reqHeader.requesting_principal = null;
		} else {
			TargetAddress t_targetAddr = new TargetAddress();
			t_targetAddr.object_key(t_iiopProfile.object_key);
			t_reqHeader.target = t_targetAddr;
		}

		// 设置操作参数
		t_reqHeader.operation = p_cspiMsg.m_methodName;

		// Must run before the header is written below, because writeToCDR serializes
		// service_context.
		marshalServiceContexts(t_reqHeader, p_cspiMsg);

		/*
		 * 以上为请求报文的MessageHeader, RequestHeader信息，下面要做的就是根据方法参数
		 * 进一步封装为Body信息
		 */

		t_reqHeader.writeToCDR(t_outCDR);
		// A body is marshalled when args or a context are present; with a context but null args,
		// the stub still gets called with null args.
		if (p_cspiMsg.m_args != null || p_cspiMsg.m_context != null) {
			try {
				((BaseStub) p_cspiMsg.m_caller).marshalParameters(
						p_cspiMsg.m_methodName, p_cspiMsg.m_paramTypes,
						p_cspiMsg.m_args, null, t_outCDR);
			} catch (StubException stube) {
				throw new CommException(stube.toString());
			} catch (Exception e) {
				throw new CommException(e.toString());
			}
		}

		/*
		 * 当消息体封装完毕，接下来就需要从缓冲区中获得一个未释放的客户端Endpoint
		 */

		EndPoint t_endPoint = null;
		// Endpoints that come back already released are handed back to the factory and another is
		// requested. The loop ends on a live endpoint, or fails the send when the factory returns
		// null.
		while (true) {
			t_endPoint = m_endPointFactory.getEndPoint(t_iiopProfile.host,
					t_iiopProfile.port, CommProperties.COMMUNICATION_MODE);

			if (t_endPoint == null) {
				throw new CommException(
						"iiop.ConnectorImpl.send() -> not available endpoints");
			}

			if (!t_endPoint.isReleased()) {
				break;
			}
			m_endPointFactory.releaseEndPoint(t_endPoint);
		}

		// SSL is on if either the connector-wide flag or the per-message flag is set.
		t_endPoint.setSSL(m_ssl || p_cspiMsg.ssl);

		// 此时才将消息体长度写入GIOP消息部分，相当于又是回到了封装messageheader状态
		t_outCDR.writeMsgSize();

		// m_retry marks progress: 1 once sending begins, 2 after send has returned.
		p_cspiMsg.m_retry = 1; // begin to connect

		/*
		 * 开始发送消息
		 */

		t_endPoint.send(t_outCDR, t_reqHeader.request_id, t_version);

		/*
		 * 消息发送出去了，需要等待server端的应答
		 */

		p_cspiMsg.m_retry = 2;// connected
		ReplyHeader t_repHeader = new ReplyHeader(t_version);
		try {
			InputCDRStream t_initInCDR = t_endPoint.waitForReply(
					t_reqHeader.request_id, t_repHeader);

			InputCDRStream t_inCDR = t_initInCDR.cut();

			// Only NO_EXCEPTION and USER_EXCEPTION return normally, and reply service contexts are
			// copied back only for NO_EXCEPTION. Every other status becomes a CommException.
			switch (t_repHeader.reply_status.value) {
			case ReplyStatusType.NO_EXCEPTION:
				p_cspiMsg.m_type = cspiMsg.CSPI_MSG_REPLY_IN;
				p_cspiMsg.m_inEncapsulation = t_inCDR;
				unmarshalServiceContexts(t_repHeader, p_cspiMsg);
				break;

			case ReplyStatusType.USER_EXCEPTION:
				p_cspiMsg.m_type = cspiMsg.CSPI_MSG_USEREXCEPTION_IN;
				p_cspiMsg.m_inEncapsulation = t_inCDR;
				break;

			case ReplyStatusType.SYSTEM_EXCEPTION:
				SystemExceptionReplyBody t_syse = new SystemExceptionReplyBody();
				t_syse.readFromCDR(t_inCDR);
				throw new CommException(
						"pku.as.communication.iiop.ConnectorImpl.send() -> SYSTEM_EXCEPTION :"
								+ t_syse.toString());

			case ReplyStatusType.LOCATION_FORWARD:
			case ReplyStatusType.LOCATION_FORWARD_PERM:
			case ReplyStatusType.NEEDS_ADDRESSING_MODE:
				throw new CommException(
						"pku.as.communication.iiop.ConnectorImpl.send() -> unsupported reply");

			default:
				throw new CommException(
						"pku.as.communication.iiop.ConnectorImpl.send() -> unknown reply");
			}

			// close or unexport
			if (CommProperties.COMMUNICATION_MODE == 1) {
				// In mode 1 the endpoint goes back to the factory only after a normally mapped
				// reply; thrown statuses skip this.
				m_endPointFactory.releaseEndPoint(t_endPoint);
			}

		} catch (CommException x) {
			// Rethrown unchanged so the catch-all below does not wrap it a second time.
			throw x; // throw to upper
		} catch (Exception e) {
			// For an InvocationTargetException, the wrapped target exception is what gets logged.
			if (e instanceof InvocationTargetException) {
				m_logger.error("waitForReply() InvocationTargetException for : "
								+ ((InvocationTargetException) e).getTargetException().toString());
			} else {
				m_logger.error("waitForReply() for " + e.toString());
			}
			throw new CommException(
					"pku.as.communication.iiop.ConnectorImpl.send() -> waitForReply failed: "
							+ e.toString());
		}

	}

	/**
	 * Each context entry becomes one ServiceContext. The key must be an Integer and becomes
	 * context_id; the value is Java-serialized into context_data. A non-Integer key or an
	 * unserializable value is reported as CommException.
	 */
	void marshalServiceContexts(RequestHeader _reqHeader, cspiMsg _cspiMsg)
	throws CommException {

		if (_cspiMsg.m_context == null || _cspiMsg.m_context.size() == 0)
			return;

		_reqHeader.service_context = new ServiceContext[_cspiMsg.m_context
				.size()];

		int i = 0;
		for (Enumeration t_keys = _cspiMsg.m_context.keys(); t_keys
				.hasMoreElements();) {
			try {
				ByteArrayOutputStream t_baos = new ByteArrayOutputStream();
				ObjectOutputStream t_oos = new ObjectOutputStream(t_baos);

				Object t_key = t_keys.nextElement();
				t_oos.writeObject(_cspiMsg.m_context.get(t_key));

				byte[] t_bytes = t_baos.toByteArray();

				_reqHeader.service_context[i++] = new ServiceContext(
						((Integer) t_key).intValue(), t_bytes);
			} catch (Exception e) {
				throw new CommException(
						"pku.as.communicatin.iiop.ConnectorImpl.marshalServiceContexts() ERROR: "
								+ e.toString());
			}
		}
	}

	/**
	 * Each reply context is deserialized and stored in m_context under its context_id, replacing
	 * any entry with the same id. Any failure is rethrown as CommException.
	 */
	void unmarshalServiceContexts(ReplyHeader _repHeader, cspiMsg _cspiMsg)
	throws CommException {
		try {
			if (_repHeader.service_context == null
					|| _repHeader.service_context.length < 1)
				return;

			for (int i = 0; i < _repHeader.service_context.length; i++) {
				ObjectInputStream t_ois = new ObjectInputStream(
						new ByteArrayInputStream(
								_repHeader.service_context[i].context_data));
				// The filter is installed before readObject, so classes are checked against
				// CommContext.CONTEXT_CLASSES while deserializing; a rejected class throws and
				// surfaces as CommException.
				t_ois.setObjectInputFilter(CommContext.CONTEXT_CLASSES);

				_cspiMsg.m_context.put(new Integer(
						_repHeader.service_context[i].context_id), t_ois
						.readObject());
			}
		} catch (Exception e) {
			throw new CommException(
					"pku.as.communicatin.iiop.ConnectorImpl.unmarshalServiceContexts() ERROR: "
							+ e.toString());
		}
	}

}
