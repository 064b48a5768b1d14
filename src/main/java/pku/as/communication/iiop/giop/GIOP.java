/*
 * Picks GIOP versions and sends header-only control messages. checkServerInMsg gates each incoming
 * header on the server: Request and CloseConnection pass, anything else has its body drained by
 * dumpMessage so the next read starts on a header, then gets a MessageError reply. Outgoing
 * control messages are a bare header built in a CDR buffer and written under a lock on the
 * transport's output stream; send failures are logged, never thrown.
 */
package pku.as.communication.iiop.giop;

import java.io.InputStream;
import java.io.OutputStream;

import pku.as.communication.CommException;
import pku.as.communication.Transport;
import pku.as.communication.iiop.iiop.ProfileBody;
import pku.as.communication.iiop.iop.IOR;
import pku.as.logger.Log;

/**
 * GIOP helpers: versions and the small control messages.
 */
public final class GIOP {
	private static Log m_logger = new Log("GIOP");

	/* the highest version supported */
	public static Version DefaultVersion = new Version((byte) 1, (byte) 2);

	/**
	 * The version to talk to the object of p_ior: its IIOP profile's version,
	 * at most DefaultVersion.
	 */
	public static Version checkVersion(IOR p_ior) {
		ProfileBody t_profile = p_ior.getIIOPProfile();
		// No IIOP profile, or one without a version, gets the full default 1.2.
		if (t_profile == null || t_profile.iiop_version == null)
			return new Version(DefaultVersion.major, DefaultVersion.minor);
		byte t_minor = t_profile.iiop_version.minor;
		// The minor version is capped, not the major: a profile at 1.3 gets 1.2, one at 1.0 keeps
		// 1.0; the major always comes from DefaultVersion.
		if (t_minor > DefaultVersion.minor)
			t_minor = DefaultVersion.minor;
		return new Version(DefaultVersion.major, t_minor);
	}

	/**
	 * A server accepts Request and CloseConnection; any other message is skipped
	 * and answered with MessageError.
	 */
	public static boolean checkServerInMsg(MessageHeader p_msgHeader,
			Transport p_transport) throws CommException {
		if (p_msgHeader.message_type == MsgType.Request
				|| p_msgHeader.message_type == MsgType.CloseConnection)
			return true;
		// The body must be consumed before replying, or its bytes would be read as the next
		// header.
		dumpMessage(p_msgHeader.message_size, p_transport.getInputStream());
		sendMessageError(p_msgHeader, p_transport);
		return false;
	}

	public static void sendMessageError(MessageHeader p_msgHeader,
			Transport p_transport) {
		// The reply uses the GIOP version of the rejected message's header.
		sendHeaderOnly(p_msgHeader.GIOP_version, MsgType.MessageError,
				p_transport);
	}

	public static void sendCloseConnection(Transport p_transport) {
		sendHeaderOnly(DefaultVersion, MsgType.CloseConnection, p_transport);
	}

	private static void sendHeaderOnly(Version p_version, int p_type,
			Transport p_transport) {
		OutputCDRStream t_cdr = new OutputCDRStream(false);
		MessageHeader t_header = new MessageHeader(new Version(p_version.major,
				p_version.minor));
		t_header.flags = 0;
		t_header.message_type = (byte) p_type;
		t_header.writeToCDR(t_cdr);
		t_cdr.writeMsgSize();
		try {
			OutputStream t_os = p_transport.getOutputStream();
			// Writers that also lock this stream cannot interleave their bytes with this message.
			synchronized (t_os) {
				t_os.write(t_cdr.getBuffer(), 0, t_cdr.getBufferLength());
				t_os.flush();
			}
		} catch (Exception e) {
			m_logger.debug("cannot send message type " + p_type + " : " + e.toString());
		}
	}

	/**
	 * Reads and drops the p_size bytes of a message body.
	 */
	public static void dumpMessage(int p_size, InputStream p_in) {
		try {
			byte[] t_buf = new byte[1024];
			int t_left = p_size;
			while (t_left > 0) {
				// Reads at most the remaining count per call: 2500 bytes go as 1024, 1024, 452;
				// end of stream stops early.
				int n = p_in.read(t_buf, 0, Math.min(t_left, t_buf.length));
				if (n < 0)
					return;
				t_left -= n;
			}
		} catch (Exception e) {
			m_logger.debug("dumpMessage() : " + e.toString());
		}
	}
}
