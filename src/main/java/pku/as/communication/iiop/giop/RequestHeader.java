/*
 * Holds a GIOP request header and writes or reads it in CDR, with the field layout chosen by the
 * minor version copied at construction. Versions 1.0 and 1.1 put the service contexts first and
 * carry the object key and requesting principal as octet sequences, and 1.1 adds three reserved
 * octets after response_expected. Version 1.2 sends response_flags and reserved octets, replaces
 * the key with a TargetAddress, and puts the service contexts last. Any other minor fails with
 * CommException.
 */
package pku.as.communication.iiop.giop;

import pku.as.communication.CommException;
import pku.as.communication.iiop.iop.ServiceContext;

/**
 * GIOP Request header, versions 1.0 to 1.2.
 */
public final class RequestHeader {
	public Version m_version;

	public int request_id;

	public boolean response_expected;

	public byte response_flags;

	public byte[] reserved;

	public byte[] object_key;

	public byte[] requesting_principal;

	public TargetAddress target;

	public String operation;

	public ServiceContext[] service_context;

	public RequestHeader(Version p_ver) {
		m_version = new Version(p_ver.major, p_ver.minor);
	}

	/**
	 * The object key: from the target address in 1.2, else the key field.
	 */
	public byte[] getObjectKey() {
		// A 1.2 header with no target falls back to the object_key field.
		if (m_version.minor >= 2 && target != null)
			return target.object_key();
		return object_key;
	}

	public void writeToCDR(OutputCDRStream p_cdr) throws CommException {
		switch (m_version.minor) {
		case 0:
		case 1:
			writeServiceContexts(p_cdr);
			p_cdr.write_ulong(request_id);
			p_cdr.write_boolean(response_expected);
			// Only 1.1 has reserved octets here; 1.0 goes straight from response_expected to the
			// key.
			if (m_version.minor == 1)
				writeReserved(p_cdr);
			writeOctets(p_cdr, object_key);
			p_cdr.write_string(operation);
			writeOctets(p_cdr, requesting_principal);
			break;
		case 2:
			p_cdr.write_ulong(request_id);
			p_cdr.write_octet(response_flags);
			writeReserved(p_cdr);
			// In 1.2 the target is the only carrier of the object key, so a header without one is
			// refused.
			if (target == null)
				throw new CommException("RequestHeader 1.2 without target");
			target.writeToCDR(p_cdr);
			p_cdr.write_string(operation);
			writeServiceContexts(p_cdr);
			break;
		default:
			throw new CommException("Invalid RequestHeader : " + m_version.major + "." + m_version.minor);
		}
	}

	public void readFromCDR(InputCDRStream p_cdr) throws CommException {
		switch (m_version.minor) {
		case 0:
		case 1:
			// Each read follows the exact order of the matching branch in writeToCDR, so a change
			// to one side must be made to the other.
			service_context = readServiceContexts(p_cdr);
			request_id = p_cdr.read_ulong();
			response_expected = p_cdr.read_boolean();
			if (m_version.minor == 1) {
				reserved = new byte[3];
				p_cdr.read_octet_array(reserved, 0, 3);
			}
			object_key = readOctets(p_cdr);
			operation = p_cdr.read_string();
			requesting_principal = readOctets(p_cdr);
			break;
		case 2:
			request_id = p_cdr.read_ulong();
			response_flags = p_cdr.read_octet();
			reserved = new byte[3];
			p_cdr.read_octet_array(reserved, 0, 3);
			target = new TargetAddress();
			target.readFromCDR(p_cdr);
			operation = p_cdr.read_string();
			service_context = readServiceContexts(p_cdr);
			break;
		default:
			throw new CommException("Invalid RequestHeader : " + m_version.major + "." + m_version.minor);
		}
	}

	private void writeReserved(OutputCDRStream p_cdr) {
		// Null reserved goes out as three zero octets, and only the first three octets of a given
		// array are sent, so the field keeps its fixed width.
		if (reserved == null)
			p_cdr.write_octet_array(new byte[3], 0, 3);
		else
			p_cdr.write_octet_array(reserved, 0, 3);
	}

	private void writeServiceContexts(OutputCDRStream p_cdr) {
		// Null is sent as an empty sequence and is read back as an empty array, not null.
		if (service_context == null) {
			p_cdr.write_ulong(0);
		} else {
			p_cdr.write_ulong(service_context.length);
			for (int i = 0; i < service_context.length; i++)
				service_context[i].writeToCDR(p_cdr);
		}
	}

	private static ServiceContext[] readServiceContexts(InputCDRStream p_cdr) {
		// read_length fails on a count larger than the bytes left, before the array is allocated.
		int t_size = p_cdr.read_length();
		ServiceContext[] t_scs = new ServiceContext[t_size];
		for (int i = 0; i < t_size; i++) {
			t_scs[i] = new ServiceContext();
			t_scs[i].readFromCDR(p_cdr);
		}
		return t_scs;
	}

	private static void writeOctets(OutputCDRStream p_cdr, byte[] p_octets) {
		// A null key or principal is sent as length 0 and read back as an empty array.
		if (p_octets == null) {
			p_cdr.write_ulong(0);
		} else {
			p_cdr.write_ulong(p_octets.length);
			p_cdr.write_octet_array(p_octets, 0, p_octets.length);
		}
	}

	private static byte[] readOctets(InputCDRStream p_cdr) {
		int t_size = p_cdr.read_length();
		byte[] t_octets = new byte[t_size];
		p_cdr.read_octet_array(t_octets, 0, t_size);
		return t_octets;
	}
}
