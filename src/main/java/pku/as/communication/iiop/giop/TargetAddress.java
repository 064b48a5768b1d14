/*
 * Holds a GIOP 1.2 target address in its KeyAddr form: a short discriminator, then the object key
 * as an octet sequence. Setting the key resets the discriminator to KeyAddr, and reading fails on
 * any other discriminator before the key is read.
 */
package pku.as.communication.iiop.giop;

import pku.as.communication.CommException;

/**
 * GIOP 1.2 target address. Only the KeyAddr form (discriminator 0) is supported.
 */
public final class TargetAddress {
	public static final short KeyAddr = 0;

	private short m_discriminator = KeyAddr;

	private byte[] m_object_key;

	public void object_key(byte[] p_key) {
		m_discriminator = KeyAddr;
		m_object_key = p_key;
	}

	public byte[] object_key() {
		return m_object_key;
	}

	public void writeToCDR(OutputCDRStream p_cdr) {
		p_cdr.write_short(m_discriminator);
		// A null key is sent as length 0.
		if (m_object_key == null) {
			p_cdr.write_ulong(0);
		} else {
			p_cdr.write_ulong(m_object_key.length);
			p_cdr.write_octet_array(m_object_key, 0, m_object_key.length);
		}
	}

	public void readFromCDR(InputCDRStream p_cdr) throws CommException {
		m_discriminator = p_cdr.read_short();
		if (m_discriminator != KeyAddr)
			throw new CommException("Unsupported TargetAddress discriminator : " + m_discriminator);
		int t_size = p_cdr.read_length();
		m_object_key = new byte[t_size];
		p_cdr.read_octet_array(m_object_key, 0, t_size);
	}
}
