package pku.as.communication.iiop.giop;

/**
 * Locate status of a GIOP LocateReply message.
 */
public final class LocateStatusType {
	/**
	 * The status as a plain int; this class checks no range.
	 */
	public int value;
}
