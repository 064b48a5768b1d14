/*
 * Holds a GIOP/IIOP version as two bytes, major and minor.
 */
package pku.as.communication.iiop.giop;

/**
 * GIOP/IIOP version: major.minor.
 */
public final class Version {
	public byte major;

	public byte minor;

	public Version(byte p_major, byte p_minor) {
		major = p_major;
		minor = p_minor;
	}
}
