/*
 * Encodes an alternate host and port as a CDR encapsulation for a tagged component.
 */
package pku.as.communication.iiop.iiop;

import pku.as.communication.iiop.giop.OutputCDRStream;

/**
 * Data of a TAG_ALTERNATE_IIOP_ADDRESS component: an encapsulated host and port.
 */
public final class AlterIIOPAddressComp {
    private String m_host;

    private short m_port;

    public AlterIIOPAddressComp(String p_host, short p_port) {
        m_host = p_host;
        m_port = p_port;
    }

    public byte[] toBytes() {
        OutputCDRStream t_cdr = new OutputCDRStream(false);
        // The leading octet is the encapsulation's byte-order flag; 0 marks the contents that
        // follow as big-endian.
        t_cdr.write_octet((byte) 0);
        t_cdr.write_string(m_host);
        t_cdr.write_ushort(m_port);
        return t_cdr.toBytes();
    }
}
