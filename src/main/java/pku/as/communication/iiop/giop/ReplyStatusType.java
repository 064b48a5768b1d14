/*
 * Carries a GIOP Reply status as a plain int, with named constants for the codes 0 to 5.
 */
package pku.as.communication.iiop.giop;

/**
 * Reply status of a GIOP Reply message.
 */
public final class ReplyStatusType {
	public static final int NO_EXCEPTION = 0;

	public static final int USER_EXCEPTION = 1;

	public static final int SYSTEM_EXCEPTION = 2;

	public static final int LOCATION_FORWARD = 3;

	public static final int LOCATION_FORWARD_PERM = 4;

	public static final int NEEDS_ADDRESSING_MODE = 5;

	public int value;

	/**
	 * Leaves value at 0, which equals NO_EXCEPTION.
	 */
	public ReplyStatusType() {
	}

	public ReplyStatusType(int p_value) {
		value = p_value;
	}
}
