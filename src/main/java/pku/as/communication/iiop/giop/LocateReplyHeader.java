/*
 * Holds a GIOP locate reply's request id and status; the version constructor copies the given
 * version.
 */
package pku.as.communication.iiop.giop;

final public class LocateReplyHeader {
	public int request_id;
	public LocateStatusType locate_status;
	public LocateReplyHeader() {
	}
	Version m_version;
	public LocateReplyHeader(Version version) {
		m_version = new Version(version.major, version.minor);
	}
}
