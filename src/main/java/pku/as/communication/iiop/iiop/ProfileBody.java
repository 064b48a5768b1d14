/*
 * Converts an IIOP profile body between its fields and its encapsulated byte form. The byte-array
 * constructor parses with the first octet as the byte order flag, while toBytes writes the same
 * layout, always flagged big-endian. Components are present only when the minor version is above
 * 0; for 1.0 they are neither read nor written, and parsing leaves them null.
 */
package pku.as.communication.iiop.iiop;

import pku.as.communication.iiop.giop.InputCDRStream;
import pku.as.communication.iiop.giop.OutputCDRStream;
import pku.as.communication.iiop.giop.Version;
import pku.as.communication.iiop.iop.TaggedComponent;

/**
 * IIOP profile body (TAG_INTERNET_IOP), carried as a CDR encapsulation:
 * version, host, port, object key and, from IIOP 1.1 on, the tagged components.
 */
public final class ProfileBody {
    public Version iiop_version;

    public String host;

    public short port;

    public byte[] object_key;

    public TaggedComponent[] components;

    /**
     * Parses an encapsulation; its first octet is the byte order flag.
     */
    public ProfileBody(byte[] p_data) {
        // Nonzero flag means little-endian. Reading starts at index 1 with the origin at 0, so
        // alignment counts the flag: after the two version octets at 1 and 2, the host length
        // ulong is aligned from 3 to 4.
        InputCDRStream t_cdr = new InputCDRStream(p_data, 1, p_data[0] != 0);
        byte t_major = t_cdr.read_octet();
        byte t_minor = t_cdr.read_octet();
        iiop_version = new Version(t_major, t_minor);
        host = t_cdr.read_string();
        // Read as a signed short, so ports above 32767 come back negative.
        port = t_cdr.read_ushort();
        // The length is checked against the bytes left before the key array is allocated.
        int t_size = t_cdr.read_length();
        object_key = new byte[t_size];
        t_cdr.read_octet_array(object_key, 0, t_size);
        if (t_minor > 0) {
            int t_count = t_cdr.read_length();
            components = new TaggedComponent[t_count];
            for (int i = 0; i < t_count; i++) {
                components[i] = new TaggedComponent();
                components[i].readFromCDR(t_cdr);
            }
        }
    }

    public ProfileBody(Version p_version, String p_host, short p_port,
            byte[] p_object_key, TaggedComponent[] p_components) {
        iiop_version = p_version;
        host = p_host;
        port = p_port;
        object_key = p_object_key;
        components = p_components;
    }

    /**
     * The encapsulation: big-endian flag, version, host, port, key, components.
     */
    public byte[] toBytes() {
        OutputCDRStream t_cdr = new OutputCDRStream(false);
        // Flag 0 declares big-endian to a reader such as the parsing constructor.
        t_cdr.write_octet((byte) 0);
        t_cdr.write_octet(iiop_version.major);
        t_cdr.write_octet(iiop_version.minor);
        t_cdr.write_string(host);
        t_cdr.write_ushort(port);
        // object_key must be non-null here, unlike components, whose null is sent as an empty
        // sequence.
        t_cdr.write_ulong(object_key.length);
        t_cdr.write_octet_array(object_key, 0, object_key.length);
        if (iiop_version.minor > 0) {
            if (components == null) {
                t_cdr.write_ulong(0);
            } else {
                t_cdr.write_ulong(components.length);
                for (int i = 0; i < components.length; i++)
                    components[i].writeToCDR(t_cdr);
            }
        }
        return t_cdr.toBytes();
    }
}
