/*
 * Numbers each GIOP message kind as carried in the header's type byte, 0 to 7; readFromInputStream
 * accepts only type bytes below 8.
 */
package pku.as.communication.iiop.giop;

final public class MsgType {

	/**
	 * message types
	 */
	static final public int Request = 0;

	static final public int Reply = 1;

	static final public int CancelRequest = 2;

	static final public int LocateRequest = 3;

	static final public int LocateReply = 4;

	static final public int CloseConnection = 5;

	static final public int MessageError = 6;

	static final public int Fragment = 7;

	///////////////////////////////////////////

	public int value;
}
