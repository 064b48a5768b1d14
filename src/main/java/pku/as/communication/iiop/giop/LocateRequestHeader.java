/*
 * Holds a GIOP locate request's id, target address and object key, with a copied version.
 */
package pku.as.communication.iiop.giop;

final public class LocateRequestHeader {
	public int request_id;

	public TargetAddress target;

	byte[] object_key;

	Version m_version;

	public LocateRequestHeader(Version version) {
		m_version = new Version(version.major, version.minor);
	}
}
