/*
 * Moves the fixed 12-byte GIOP message header between the wire and plain fields.
 * readFromInputStream scans a raw stream byte by byte until a header fits the expected version,
 * then fills minor version, flags, type and size. writeToCDR emits the same layout and leaves a
 * zero size slot for OutputCDRStream.writeMsgSize to patch later. The constructor keeps the given
 * Version without copying, so the minor read from the stream lands in the caller's object.
 */
package pku.as.communication.iiop.giop;

import java.io.InputStream;

import pku.as.communication.CommException;

final public class MessageHeader {
	public MessageHeader(Version p_ver) {
		GIOP_version = p_ver;
	}

	/**
	 * Four magic bytes, two version bytes, flags, type and a four-byte size: 4+2+1+1+4 = 12.
	 */
	static final public int LENGTH = 12;

	//GIOP header

	public final byte[] magic = new byte[] { 0x47, 0x49, 0x4f, 0x50 };

	public Version GIOP_version;

	public byte flags;

	public boolean byte_order = false;

	public boolean more_fragments = false;

	public byte message_type;

	public int message_size;

	/**
	 * Bit 0 selects little-endian order and bit 1 marks more fragments; e.g. flags 3 sets both,
	 * flags 0 clears both.
	 */
	public void setFlags(byte p_flags) {
		flags = p_flags;
		if (0 != (flags & 1))
			byte_order = true;
		else
			byte_order = false;

		if (0 != (flags & 2))
			more_fragments = true;
		else
			more_fragments = false;
	}

	public String toString() {
		String str = "MessageHeader {\n" + "  magic        = GIOP\n"
				+ "  version      = (major=1),(minor=" + GIOP_version.minor
				+ ")\n" + "  byte_order   = " + byte_order + "\n"
				+ "  message_type = ";

		switch (message_type) {
		case MsgType.Request:
			str += "Request";
			break;
		case MsgType.Reply:
			str += "Reply";
			break;
		case MsgType.CancelRequest:
			str += "CancelRequest";
			break;
		case MsgType.LocateRequest:
			str += "LocateRequest";
			break;
		case MsgType.LocateReply:
			str += "LocateReply";
			break;
		case MsgType.CloseConnection:
			str += "CloseConnection";
			break;
		case MsgType.MessageError:
			str += "MessageError";
			break;
		case MsgType.Fragment:
			if (GIOP_version.minor > 0)
				str += "Fragment";
			else
				str += "?";
			break;
		default:
			str += "?";
			break;
		}

		str += "\n" + "  message_size = " + message_size + "\n" + "}\n";

		return str;
	}

	/**
	 * Read MessageHeader from input stream
	 * 
	 * @param p_in
	 *            input stream
	 * @throws CommException
	 *             stream data is not correct or stream is broken
	 */
	public void readFromInputStream(InputStream p_in) throws CommException {
		byte[] headerBuffer = new byte[LENGTH];
		short curPos = 0;
		int readByte = 0;

		//Read data from input stream and check the header message
		//header message: magic
		while (curPos < LENGTH)//until get MessageHeader length data,quit
		{
			//Read a Byte:if invalid,exit
			try {
				readByte = p_in.read();
			} catch (Exception e) {
				throw new CommException(
						"MessageHeader.readFromInputStream() error : "
								+ e.toString());
			}
			// End of stream before twelve bytes match is an error, so a partial header is never
			// returned.
			if (readByte == -1)
				throw new CommException(
						"MessageHeader.readFromInputStream() -> in.read() return -1");

			//Check the data
			if (readByte == 0x47 && curPos < 8) {
				// A 'G' among the first eight bytes restarts matching with it as the first byte,
				// and a byte fitting no slot is dropped with the partial match. So G I X G I O P
				// ... restarts at the second G, while size bytes (positions 8 to 11) take any
				// value.
				curPos = 0;
				headerBuffer[curPos++] = (byte) readByte;
			} else if ((readByte == 0x49) && (curPos == 1))
				headerBuffer[curPos++] = (byte) readByte;
			else if ((readByte == 0x4f) && (curPos == 2))
				headerBuffer[curPos++] = (byte) readByte;
			else if ((readByte == 0x50) && (curPos == 3))
				headerBuffer[curPos++] = (byte) readByte;
			else if ((readByte == GIOP_version.major) && (curPos == 4))
				headerBuffer[curPos++] = (byte) readByte;
			else if ((readByte <= GIOP_version.minor) && (curPos == 5))
				headerBuffer[curPos++] = (byte) readByte;
			else if ((readByte < 4) && (curPos == 6))
				headerBuffer[curPos++] = (byte) readByte;
			else if ((readByte < 8) && (curPos == 7))
				headerBuffer[curPos++] = (byte) readByte;
			else if (curPos > 7)
				headerBuffer[curPos++] = (byte) readByte;
			else
				curPos = 0;
		}//while
		// Position 5 accepts any minor up to the expected one, so this can lower the shared
		// Version's minor to the peer's.
		GIOP_version.minor = headerBuffer[5];

		//Get MessageHeader information
		setFlags(headerBuffer[6]);
		message_type = headerBuffer[7];
		// Bytes are masked after shifting because Java bytes are signed; size bytes 10 00 00 00
		// give 16 when bit 0 is set, otherwise 0x10000000.
		if (byte_order) {
			message_size = ((headerBuffer[8] & 0x000000ff)
					| (headerBuffer[9] << 8 & 0x0000ff00)
					| (headerBuffer[10] << 16 & 0x00ff0000) | (headerBuffer[11] << 24 & 0xff000000));

		} else
			message_size = ((headerBuffer[11] & 0x000000ff)
					| (headerBuffer[10] << 8 & 0x0000ff00)
					| (headerBuffer[9] << 16 & 0x00ff0000) | (headerBuffer[8] << 24 & 0xff000000));
		//end method
	}

	/**
	 * Eight bytes precede the size slot, already 4-aligned; this must start the stream, since
	 * writeMsgSize subtracts LENGTH from the end position.
	 */
	public void writeToCDR(OutputCDRStream p_cdr) {
		p_cdr.write_octet_array(magic, 0, 4);
		p_cdr.write_octet(GIOP_version.major);
		p_cdr.write_octet(GIOP_version.minor);
		p_cdr.write_octet(flags);
		p_cdr.write_octet(message_type);

		p_cdr.recordMsgSizePos();
	}
}
