/*
 * Keeps one client connection to a host and port and multiplexes GIOP requests over it by request
 * id. send opens the transport on first use, registers a MySync under the request id, writes the
 * request and starts a single daemon MyReceiver. That thread reads incoming messages, parses Reply
 * headers and hands each CDR stream to the matching MySync. waitForReply blocks on that MySync,
 * copies the reply header out and removes the entry, so each id must be sent before it is awaited.
 * The waiter table, the streams and m_released are shared by senders, the receiver and release.
 */
package pku.as.communication.iiop;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import pku.as.communication.CommException;
import pku.as.communication.Transport;
import pku.as.communication.iiop.giop.GIOP;
import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.MessageHeader;
import pku.as.communication.iiop.giop.MsgType;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.iiop.giop.ReplyHeader;
import pku.as.communication.iiop.giop.Version;
import pku.as.logger.Log;

/**
 * 类名 : EndPoint <br>
 * 内容 : <br>
 * 功能 : 客户端到服务器的端点 <br>
 */

public class EndPoint {

	public String m_host;
	public int m_port;
	/**
	 * Bounds reconnect; the two-argument constructor leaves it at 0, so reconnect then makes no
	 * attempt.
	 */
	private int reconnectMax;
	private boolean m_released = false;
	private Transport m_transport;

	// request_id以及IO同步对象的对应hashmap
	public Hashtable m_waiter = new Hashtable();

	private int m_leader = -1;
	private Object m_target_lock = new Object();
	private int m_target = -1;

	private ReplyHeader m_reply;
	private InputCDRStream m_inCDR;

	private OutputStream m_os;
	private InputStream m_is;

	private Log m_logger = new Log("Client EndPoint");

	private boolean m_ssl = false;
	MyReceiver m_receiver = null;
	/**
	 * With value 1, release first sends a GIOP CloseConnection unless CommProperties.CLOSEMODE is
	 * true.
	 */
	private int communication_model;

	/**
	 * 构造方法
	 */
	public EndPoint(String p_host, int p_port) {
		this.m_host = p_host;
		this.m_port = p_port;
		m_transport = null;
		m_is = null;
		m_os = null;
	}

	public EndPoint(String p_host, int p_port, int p_reconnectMax,
			int communication_model) {
		this.m_host = p_host;
		this.m_port = p_port;
		this.reconnectMax = p_reconnectMax;
		m_transport = null;
		m_is = null;
		m_os = null;
		this.communication_model = communication_model;
	}

	public void setSSL(boolean _ssl) {
		m_ssl = _ssl;
	}

	public boolean isReleased() {
		return m_released;
	}

	/**
	 * Creates only the missing pieces, and m_ssl is read only when the transport is first built,
	 * so setSSL must be called before the first send.
	 */
	public void connect() throws CommException {
		if (m_transport == null) {
			if (m_ssl) {
				m_transport = new TransportSSLImpl(m_host, m_port);
			} else {
				m_transport = new TransportImpl(m_host, m_port);
			}
		}
		if (m_os == null) {
			m_os = m_transport.getOutputStream();
		}
		if (m_is == null) {
			m_is = m_transport.getInputStream();
		}
	}

	/**
	 * 方法名 : isBusy() <br>
	 * 功能 : 判断是否有等待应答的请求 <br>
	 * 输入 : 无 <br>
	 * 输出 : 是否忙 <br>
	 */
	public boolean isBusy() {
		// True while any sent request has not yet been collected by waitForReply; false after
		// release.
		return (m_waiter != null && !m_waiter.isEmpty()) ? true : false;
	}

	/**
	 * 方法名 : release() <br>
	 * 功能 : 关闭连接并唤醒所有等待者 <br>
	 * 输入 : 无 <br>
	 * 输出 : 无 <br>
	 */
	public void release() {
		// Waiters are woken after closing with no reply set, so each blocked waitForReply ends in
		// a "no reply" exception; any failure here is only logged.
		try {
			if (m_transport != null) {
				if (CommProperties.CLOSEMODE == false
						&& communication_model == 1) {
					GIOP.sendCloseConnection(m_transport);
				}
				m_is.close();
				m_os.close();
				m_transport.close();
			}
			m_released = true;
			Enumeration waiters = m_waiter.elements();
			while (waiters.hasMoreElements()) {
				((MySync) waiters.nextElement()).deSync();
			}
			m_waiter.clear();
			m_waiter = null;
		} catch (Exception e) {
			m_logger.error("release() error : " + e.toString());
		}
	}

	private synchronized void reconnect() {
		// Tries at most reconnectMax - 1 times (3 gives two attempts), each after a random pause
		// under 10 seconds; failures are swallowed, so callers see only a later stream error.
		int t_retry = 1;
		while (t_retry++ < reconnectMax) {
			try {
				// 随机等待最多10秒后重连
				long sleepTime = new Double(
						10000.0 * Math.random())
						.longValue();
				Thread.sleep(sleepTime);
				if (m_ssl) {
					m_transport = new TransportSSLImpl(m_host, m_port);
				} else {
					m_transport = new TransportImpl(m_host, m_port);
				}
				m_os = m_transport.getOutputStream();
				m_is = m_transport.getInputStream();
				break;
			} catch (Exception se) {
			}
		}
	}

	/**
	 * Synchronized so that concurrent requests cannot interleave their bytes or build two
	 * transports.
	 */
	public synchronized void send(OutputCDRStream p_outCDR, int p_reqID,
			Version t_version) throws CommException {
		try {
			// 对transport进行初始化，就是建立通信基础
			try {
				connect();
			} catch (Exception e) {
				try {
					// reconnect throws nothing of its own, so a failed connect shows up at the
					// write below rather than here.
					reconnect();
				} catch (Exception ex) {
					throw new CommException("Cannot connect to the Server : "
							+ e.toString());
				}
			}

			// 进行数据的传输
			m_waiter.put(new Integer(p_reqID), new MySync());

			// The waiter is registered before writing so that a fast reply finds it; a failed
			// write gets one reconnect and one retry, and a second failure becomes a
			// CommException.
			try {
				m_os.write(p_outCDR.getBuffer(), 0, p_outCDR
						.getBufferLength());
				m_os.flush();
			} catch (Exception e) {
				reconnect();
				m_os.write(p_outCDR.getBuffer(), 0, p_outCDR
						.getBufferLength());
				m_os.flush();
			}

			// Only the first send starts the receiver, and that send's GIOP version is used for
			// every later message.
			if (m_receiver == null) {
				m_receiver = new MyReceiver(t_version);
				m_receiver.start();
			}

		} catch (Exception e) {
			throw new CommException(
					"pku.as.communication.iiop.EndPoint.send() error : "
							+ e.toString());
		}
	}

	/**
	 * Daemon thread that keeps reading messages until release sets m_released.
	 */
	class MyReceiver extends Thread {
		Version version;

		public MyReceiver(Version t_version) {
			version = t_version;
			this.setDaemon(true);
		}

		public void run() {
			while (!m_released) {
				MessageHeader t_msgHeader = new MessageHeader(version);
				try {
					t_msgHeader.readFromInputStream(m_is);
				} catch (Exception ioe) {
					// After a read failure it reconnects and rereads the header once; a second
					// failure releases the endpoint.
					reconnect();
					try {
						t_msgHeader.readFromInputStream(m_is);
					} catch (Exception ioe2) {
						release();
						m_logger
								.error("Connection is shutdown unexpected because : "
										+ ioe.toString());
					}
				}
				// 5: CloseConnection
				if (t_msgHeader.message_type == MsgType.CloseConnection) {
					release();
					m_logger.error("CloseConnection from Server-side");
				}
				// 6: MessageError
				if (t_msgHeader.message_type == MsgType.MessageError)
					continue;
				// 1: Reply
				if (t_msgHeader.message_type != MsgType.Reply) {
					// Other non-Reply messages have their body dumped and are answered with a
					// MessageError.
					GIOP.dumpMessage(t_msgHeader.message_size, m_is);
					GIOP.sendMessageError(t_msgHeader, m_transport);
					continue;
				}

				// The CDR stream is built over m_is from the header length and message size, and
				// is passed to the waiter once the reply header has been read from it.
				try {
					// 12: GIOP消息头长度
					InputCDRStream t_cdr = new InputCDRStream(m_is,
							MessageHeader.LENGTH, t_msgHeader.message_size,
							t_msgHeader.byte_order);
					ReplyHeader rep = new ReplyHeader(version);
					rep.readFromCDR(t_cdr);
					MySync waiter = (MySync) m_waiter.get(new Integer(
							rep.request_id));
					// Filling the slot and notifying under the waiter's lock pairs with the
					// check-then-wait in waitForReply, so a reply that arrives first is not
					// missed. A reply id with no registered waiter leads to an exception that is
					// only logged.
					synchronized (waiter) {
						waiter.setReply(rep);
						waiter.setCDR(t_cdr);
						waiter.setHasReply(true);
						waiter.deSync();
					}
				} catch (Exception e) {
					m_logger.error("EndPoint process reply error: " + e);
				}
			}
		}
	}

	/**
	 * Call after send with the same id; the returned stream continues after the reply header that
	 * is copied into p_repH.
	 */
	public InputCDRStream waitForReply(int p_reqID, ReplyHeader p_repH)
			throws CommException {
		if (m_released) {
			throw new CommException("This connector is already released");
		}
		MySync myWaiter = (MySync) m_waiter.get(new Integer(p_reqID));
		if (myWaiter == null) {
			throw new CommException("Failure request has no reply");
		}
		// The hasReply check and the wait happen under one lock; a wakeup from release leaves the
		// reply null and ends in the exception below.
		synchronized (myWaiter) {
			if (!myWaiter.hasReply()) {
				myWaiter.sync();
			}
		}
		if (myWaiter.getReply() == null) {
			throw new CommException("Failure request has no reply");
		}

		p_repH.copy(myWaiter.getReply());
		// Removing the entry ends the request, so a second wait on this id throws.
		m_waiter.remove(new Integer(p_reqID));
		return myWaiter.getCDR();
	}

	/**
	 * Per-request slot and monitor, shared by the receiver and the one caller waiting on that id.
	 */
	class MySync {
		ReplyHeader reply;
		InputCDRStream cdr;
		boolean isReply = false;

		public ReplyHeader getReply() {
			return reply;
		}

		public void setReply(ReplyHeader rep) {
			reply = rep;
		}

		public InputCDRStream getCDR() {
			return cdr;
		}

		public void setCDR(InputCDRStream tcdr) {
			cdr = tcdr;
		}

		public boolean hasReply() {
			return isReply;
		}

		public void setHasReply(boolean replied) {
			isReply = replied;
		}

		/**
		 * Waits until deSync; an interrupt also ends the wait, silently.
		 */
		public synchronized void sync() {
			try {
				this.wait();
			} catch (Exception ex) {
			}
		}

		public synchronized void deSync() {
			this.notifyAll();
		}
	}

}
