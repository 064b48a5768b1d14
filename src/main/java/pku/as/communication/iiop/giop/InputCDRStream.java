package pku.as.communication.iiop.giop;

import java.io.IOException;
import java.io.InputStream;

import pku.as.communication.CommException;
import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.iiop.iop.TaggedProfile;

/**
 * Reads CDR data written by OutputCDRStream. Primitive values are aligned on their
 * size counted from the stream origin, like the writer does; the byte order is
 * big-endian unless the stream is told it is little-endian.
 */
public class InputCDRStream {

    private byte[] m_buffer;
    /* index of the next byte to read in m_buffer */
    private int m_buffer_pos;
    /* stream position of m_buffer[0], counted from the origin */
    private int m_origin_offset;
    private boolean m_littleEndian;

    /**
     * Reads the body of a GIOP message: exactly p_size bytes from p_in. The header
     * (p_headerLen bytes) has already been read, so alignment counts from the start
     * of the message.
     */
    public InputCDRStream(InputStream p_in, int p_headerLen, int p_size,
            boolean p_littleEndian) throws CommException {
        if (p_size < 0)
            throw new CommException("InputCDRStream: invalid message size " + p_size);
        m_buffer = new byte[p_size];
        int t_read = 0;
        try {
            while (t_read < p_size) {
                int n = p_in.read(m_buffer, t_read, p_size - t_read);
                if (n < 0)
                    throw new CommException("InputCDRStream: stream closed after "
                            + t_read + " of " + p_size + " bytes");
                t_read += n;
            }
        } catch (IOException e) {
            throw new CommException("InputCDRStream: read error", e);
        }
        m_buffer_pos = 0;
        m_origin_offset = p_headerLen;
        m_littleEndian = p_littleEndian;
    }

    /**
     * Reads an encapsulation or buffer whose origin is index 0, starting at p_startPos.
     */
    public InputCDRStream(byte[] p_buffer, int p_startPos, boolean p_littleEndian) {
        m_buffer = p_buffer;
        m_buffer_pos = p_startPos;
        m_origin_offset = 0;
        m_littleEndian = p_littleEndian;
    }

    /**
     * A new stream over the bytes not read yet, whose origin is the current position.
     */
    public InputCDRStream cut() {
        byte[] t_rest = new byte[m_buffer.length - m_buffer_pos];
        System.arraycopy(m_buffer, m_buffer_pos, t_rest, 0, t_rest.length);
        return new InputCDRStream(t_rest, 0, m_littleEndian);
    }

    // aligns the read position on a boundary of n bytes from the origin
    private void alignment(int p_alignment) {
        int t_gaps = (m_origin_offset + m_buffer_pos) % p_alignment;
        if (t_gaps != 0)
            m_buffer_pos += p_alignment - t_gaps;
    }

    public boolean read_boolean() {
        return m_buffer[m_buffer_pos++] != 0;
    }

    public char read_char() {
        return (char) (m_buffer[m_buffer_pos++] & 0xFF);
    }

    public char read_wchar() {
        return (char) read_ushort();
    }

    public byte read_octet() {
        return m_buffer[m_buffer_pos++];
    }

    public short read_short() {
        alignment(2);
        int b0 = m_buffer[m_buffer_pos++] & 0xFF;
        int b1 = m_buffer[m_buffer_pos++] & 0xFF;
        if (m_littleEndian)
            return (short) ((b1 << 8) | b0);
        return (short) ((b0 << 8) | b1);
    }

    public short read_ushort() {
        return read_short();
    }

    public int read_long() {
        alignment(4);
        int b0 = m_buffer[m_buffer_pos++] & 0xFF;
        int b1 = m_buffer[m_buffer_pos++] & 0xFF;
        int b2 = m_buffer[m_buffer_pos++] & 0xFF;
        int b3 = m_buffer[m_buffer_pos++] & 0xFF;
        if (m_littleEndian)
            return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
        return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
    }

    public int read_ulong() {
        return read_long();
    }

    /**
     * The length of a sequence or string that follows: a ulong no greater than the bytes left,
     * so that a wrong length fails here, before anything is allocated for it.
     */
    public int read_length() {
        int t_len = read_ulong();
        if (t_len < 0 || t_len > m_buffer.length - m_buffer_pos)
            throw new IndexOutOfBoundsException("CDR length " + t_len + " exceeds the "
                    + (m_buffer.length - m_buffer_pos) + " bytes left");
        return t_len;
    }

    public long read_longlong() {
        alignment(8);
        long t_value = 0;
        if (m_littleEndian) {
            for (int i = 0; i < 8; i++)
                t_value |= ((long) (m_buffer[m_buffer_pos++] & 0xFF)) << (8 * i);
        } else {
            for (int i = 0; i < 8; i++)
                t_value = (t_value << 8) | (m_buffer[m_buffer_pos++] & 0xFF);
        }
        return t_value;
    }

    public long read_ulonglong() {
        return read_longlong();
    }

    public float read_float() {
        return Float.intBitsToFloat(read_long());
    }

    public double read_double() {
        return Double.longBitsToDouble(read_longlong());
    }

    /**
     * ulong n (characters + 1), the characters one byte each, then NUL. A null
     * string was written as n = 1 and comes back as "".
     */
    public String read_string() {
        int t_len = read_length();
        char[] t_chars = new char[t_len - 1];
        for (int i = 0; i < t_chars.length; i++)
            t_chars[i] = read_char();
        read_char(); // NUL
        return new String(t_chars);
    }

    /**
     * ulong n (characters + 1), the characters as ushorts, then a 0 ushort.
     */
    public String read_wstring() {
        int t_len = read_length();
        char[] t_chars = new char[t_len - 1];
        for (int i = 0; i < t_chars.length; i++)
            t_chars[i] = read_wchar();
        read_wchar(); // 0
        return new String(t_chars);
    }

    public void read_boolean_array(boolean[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            value[i] = read_boolean();
    }

    public void read_char_array(char[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            value[i] = read_char();
    }

    public void read_wchar_array(char[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            value[i] = read_wchar();
    }

    public void read_octet_array(byte[] value, int offset, int length) {
        System.arraycopy(m_buffer, m_buffer_pos, value, offset, length);
        m_buffer_pos += length;
    }

    public void read_short_array(short[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            value[i] = read_short();
    }

    public void read_ushort_array(short[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            value[i] = read_ushort();
    }

    public void read_long_array(int[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            value[i] = read_long();
    }

    public void read_ulong_array(int[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            value[i] = read_ulong();
    }

    public void read_longlong_array(long[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            value[i] = read_longlong();
    }

    public void read_ulonglong_array(long[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            value[i] = read_ulonglong();
    }

    public void read_float_array(float[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            value[i] = read_float();
    }

    public void read_double_array(double[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            value[i] = read_double();
    }

    /**
     * type_id, then the sequence of tagged profiles.
     */
    public void read_ior(IOR p_ior) {
        p_ior.type_id = read_string();
        int t_count = read_length();
        p_ior.profiles = new TaggedProfile[t_count];
        for (int i = 0; i < t_count; i++) {
            int t_tag = read_ulong();
            int t_size = read_length();
            byte[] t_data = new byte[t_size];
            read_octet_array(t_data, 0, t_size);
            p_ior.profiles[i] = new TaggedProfile(t_tag, t_data);
        }
    }
}
