/*
 * Integer constants for IOP profile tags and standard service context ids; IOR compares each
 * TaggedProfile tag against TAG_INTERNET_IOP to find the IIOP profile.
 */
package pku.as.communication.iiop.iop;

public final class IOP {
	/**
	 * Declaration of TaggedProfile
	 */
	public static final int TAG_INTERNET_IOP = 0;

	public static final int TAG_MULTIPLE_COMPONENTS = 1;

	/**
	 * Standard service context ids
	 */
	public static final int TransactionService = 0;

	public static final int CodeSets = 1;

	public static final int BI_DIR_IIOP = 5;

	public static final int SendingContextRunTime = 6;

	public static final int UnknownExceptionInfo = 9;

	public static final int SecurityService = 8888;

}
