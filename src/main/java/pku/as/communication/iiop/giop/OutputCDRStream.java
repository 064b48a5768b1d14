package pku.as.communication.iiop.giop;

import pku.as.communication.iiop.iop.IOP;
import pku.as.communication.iiop.iop.IOR;

/**
 * Builds a CDR message or encapsulation in a growable buffer. Values are always written big-endian
 * and aligned on their size from buffer index 0, which is the message start when the header is
 * written first.
 */
public class OutputCDRStream {

    public byte[] m_buffer = null;
    private int m_buffer_pos = 0;
    private boolean m_swap;
    private static final int CDR_INC_SIZE = 1024;
    private int m_msgSizePos;

    /**
     * constructor
     *
     * @param   p_swap
     */
    public OutputCDRStream(boolean p_swap) {
        m_buffer = new byte[1024];
        m_swap = p_swap;
    }

    /**
     * Drops the buffer; no write or read of the buffer may follow.
     */
    public void release() {
        m_buffer = null;
    }

    public void recordMsgSizePos() {
        // With the header written first this is index 8, already 4-aligned, so no padding shifts
        // the size field.
        m_msgSizePos = m_buffer_pos;
        write_ulong(0);
    }

    public int writeMsgSize() {
        // return message size
        int t_msgSize = m_buffer_pos;
        // Rewind to the placeholder, write the body size, then restore the end. Example: 40 bytes
        // in all gives a size of 28. Call only after the body is complete.
        m_buffer_pos = m_msgSizePos;
        write_ulong(t_msgSize - MessageHeader.LENGTH);

        m_buffer_pos = t_msgSize;

        return (t_msgSize - MessageHeader.LENGTH);
    }

    /** 
	 * get buffer of this message
	 * 
	 * @return
	 */
    public byte[] getBuffer() {
        // The backing array is longer than the data; only the first getBufferLength() bytes count.
        return m_buffer;
    }

    /** 
	 * transform bytes to byte array
	 * 
	 * @return byte array
	 */
    public byte[] toBytes() {
        byte[] t_ret = new byte[m_buffer_pos];
        System.arraycopy(m_buffer, 0, t_ret, 0, m_buffer_pos);
        return t_ret;
    }

    /** 
	 * get buffer length
	 * 
	 * @return buffer of this message : (bufferEnd - 0)
	 */
    public int getBufferLength() {
        return m_buffer_pos;
    }

    protected static char toHex(byte b) {
        // 0-9 map to '0'-'9' and 10-15 to 'a'-'f'; anything else maps to the NUL char.
        if (b < 10)
            return (char) (b + 48);
        else if (b < 16)
            return (char) (b + 87);
        else
            return 0;
    }

    public String bytesToString() {
        // Two lowercase hex digits per byte; for example, 0x4F gives "4f".
        char[] charArray = new char[m_buffer_pos * 2];
        for (int i = 0; i < m_buffer_pos; i++) {
            int j = i * 2;
            charArray[j] = toHex((byte) ((m_buffer[i] >>> 4) & 0x0F));
            charArray[j + 1] = toHex((byte) (m_buffer[i] & 0x0F));
        }
        return new String(charArray);
    }

    private void adjustBuffer(int p_needSize) {
        /**
         * <pre>
         * If p_needSize + m_buffer_pos >= m_buffer.length, then adjust buffer
         * </pre>
         */
        int t_lackSize = p_needSize + m_buffer_pos - m_buffer.length;
        // A request that exactly fills the buffer still grows it.
        if (t_lackSize < 0) {
            return;
        }

        // Grows by at least 1024 bytes. Example: length 1024, position 1020, need 8: short by 4,
        // so the new length is 2048.
        t_lackSize = (t_lackSize <= CDR_INC_SIZE) ? CDR_INC_SIZE : t_lackSize;
        if (null == m_buffer) {
            m_buffer = new byte[t_lackSize];
        } else {
            byte[] newBuffer = new byte[t_lackSize + m_buffer.length];
            // Only bytes before the position are copied.
            System.arraycopy(m_buffer, 0, newBuffer, 0, m_buffer_pos);
            m_buffer = newBuffer;
        }
    }

    // aligns the buffer pointers on a boundary of n bytes
    private void alignment(int p_alignment) {
        // Padding bytes are skipped, not written.
        int t_gaps = m_buffer_pos % p_alignment;
        if (t_gaps != 0)
            skipBytes(p_alignment - t_gaps);
    }

    private void skipBytes(int p_steps) {
        m_buffer_pos += p_steps;
    }

    /** 
	 * add the output stream to this stream
	 * @param os
	 */
    public void concat(OutputCDRStream os) {
        adjustBuffer(os.getBufferLength());
        // Bytes of os were aligned from its own index 0. They keep correct alignment here only if
        // the current position is a multiple of the largest alignment os used.
        System.arraycopy(os.m_buffer, 0, m_buffer, m_buffer_pos, os
                .getBufferLength());
        m_buffer_pos += os.getBufferLength();
    }

    /**
     * Writes a boolean to the stream.
     * All 8-bits in one byte
     * @param value the boolean value to write to the stream.
     */
    public void write_boolean(boolean value) {
        adjustBuffer(1);
        m_buffer[m_buffer_pos++] = value ? (byte) 1 : (byte) 0;
    }

    /**
     * Writes a character to the stream.
     * @param value the character value to write to the stream.
     */
    public void write_char(char value) {
        // Keeps only the low 8 bits of the char.
        write_octet((byte) value);
    }

    /**
     * Writes a wide character to the stream.
     * @param value the wide character value to write to the stream.
     */
    public void write_wchar(char value) {
        write_ushort((short) value);
    }

    /** 
	 * octet = byte	
	 * @param value
	 */
    public void write_octet(byte value) {
        adjustBuffer(1);
        m_buffer[m_buffer_pos++] = value;
    }

    /**
     * Writes a short to the stream.
     * @param value the short value to write to the stream.
     */
    public void write_short(short value) {
        // 4 covers up to 1 padding byte plus 2 value bytes, since alignment moves the position
        // after this check.
        adjustBuffer(4); // max alignment in short add size

        alignment(2);

        m_buffer[m_buffer_pos++] = (byte) (value >>> 8); //big end
        m_buffer[m_buffer_pos++] = (byte) (value & 0xFF);
    }

    public void write_ushort(short value) {
        write_short(value);
    }

    /**
	 * Writes a long to the stream.
	 * @param value the long value to write to the stream.
	 */
    public void write_long(int value) {
        // Up to 3 padding bytes plus 4 value bytes fit in 8.
        adjustBuffer(8); // max alignment in long add size

        alignment(4);

        m_buffer[m_buffer_pos++] = (byte) (value >>> 24);
        m_buffer[m_buffer_pos++] = (byte) (value >>> 16);
        m_buffer[m_buffer_pos++] = (byte) (value >>> 8);
        m_buffer[m_buffer_pos++] = (byte) (value & 0xFF);
    }

    public void write_ulong(int value) {
        write_long(value);
    }

    public void write_longlong(long value) {
        // Up to 7 padding bytes plus 8 value bytes fit in 16.
        adjustBuffer(16); // max alignment in longlong add size

        alignment(8);

        m_buffer[m_buffer_pos++] = (byte) (value >>> 56);
        m_buffer[m_buffer_pos++] = (byte) (value >>> 48);
        m_buffer[m_buffer_pos++] = (byte) (value >>> 40);
        m_buffer[m_buffer_pos++] = (byte) (value >>> 32);
        m_buffer[m_buffer_pos++] = (byte) (value >>> 24);
        m_buffer[m_buffer_pos++] = (byte) (value >>> 16);
        m_buffer[m_buffer_pos++] = (byte) (value >>> 8);
        m_buffer[m_buffer_pos++] = (byte) (value & 0xFF);
    }

    public void write_ulonglong(long value) {
        write_longlong(value);
    }

    public void write_float(float value) {
        write_long(Float.floatToIntBits(value));
    }

    public void write_double(double value) {
        write_longlong(Double.doubleToLongBits(value));
    }

    public void write_string(String value) {
        // The count includes the trailing NUL. Null is sent as count 1 and the NUL alone, which
        // the reader returns as "".
        if (value == null) {
            write_ulong(1);
        } else {
            write_ulong(value.length() + 1);
            for (int i = 0; i < value.length(); i++) {
                write_char(value.charAt(i));
            }
        }
        write_char('\0');
    }

    public void write_wstring(String value) {
        // The count is characters plus one, each sent as an aligned 2-byte value, then a 0 value.
        if (value == null) {
            write_ulong(1);
        } else {
            write_ulong(value.length() + 1);
            for (int i = 0; i < value.length(); i++) {
                write_wchar(value.charAt(i));
            }
        }
        write_wchar('\0');
    }

    public void write_boolean_array(boolean[] value, int offset, int length) {
        int stop = offset + length;
        for (int i = offset; i < stop; i++) {
            write_boolean(value[i]);
        }
    }

    public void write_char_array(char[] value, int offset, int length) {
        int stop = offset + length;
        for (int i = offset; i < stop; i++) {
            write_char(value[i]);
        }
    }

    public void write_wchar_array(char[] value, int offset, int length) {
        int stop = offset + length;
        for (int i = offset; i < stop; i++) {
            write_wchar(value[i]);
        }
    }

    public void write_octet_array(byte[] value, int offset, int length) {
        // Octets need no alignment.
        adjustBuffer(length);
        System.arraycopy(value, offset, m_buffer, m_buffer_pos, length);
        m_buffer_pos += length;
    }

    public void write_short_array(short[] value, int offset, int length) {
        int stop = offset + length;
        for (int i = offset; i < stop; i++) {
            write_short(value[i]);
        }
    }

    public void write_ushort_array(short[] value, int offset, int length) {
        int stop = offset + length;
        for (int i = offset; i < stop; i++) {
            write_ushort(value[i]);
        }
    }

    public void write_long_array(int[] value, int offset, int length) {
        int stop = offset + length;
        for (int i = offset; i < stop; i++) {
            write_long(value[i]);
        }
    }

    public void write_ulong_array(int[] value, int offset, int length) {
        int stop = offset + length;
        for (int i = offset; i < stop; i++) {
            write_ulong(value[i]);
        }
    }

    public void write_longlong_array(long[] value, int offset, int length) {
        int stop = offset + length;
        for (int i = offset; i < stop; i++) {
            write_longlong(value[i]);
        }
    }

    public void write_ulonglong_array(long[] value, int offset, int length) {
        int stop = offset + length;
        for (int i = offset; i < stop; i++) {
            write_ulonglong(value[i]);
        }
    }

    public void write_float_array(float[] value, int offset, int length) {
        int stop = offset + length;
        for (int i = offset; i < stop; i++) {
            write_float(value[i]);
        }
    }

    public void write_double_array(double[] value, int offset, int length) {
        int stop = offset + length;
        for (int i = offset; i < stop; i++) {
            write_double(value[i]);
        }
    }

    public void write_ior(IOR p_ior) {
        //type id
        write_string(p_ior.type_id);
        // Null profiles give an empty sequence.
        if (p_ior.profiles == null) {
            write_ulong(0);
        } else {
            for (int i = 0; i < p_ior.profiles.length; i++) {
                // Only the first TAG_INTERNET_IOP profile is sent, as a one-element sequence;
                // other profiles are dropped.
                if (p_ior.profiles[i].tag == IOP.TAG_INTERNET_IOP) {
                    //Write a sequence which has only one object
                    write_ulong(1);

                    //profile id
                    write_ulong(IOP.TAG_INTERNET_IOP);

                    //profile data
                    //profile data length
                    //profile.data is octet sequence
                    write_ulong(p_ior.profiles[i].profile_data.length);
                    //profile data bytes
                    write_octet_array(p_ior.profiles[i].profile_data, 0,
                            p_ior.profiles[i].profile_data.length);
                    return;
                }
            }
            // No IIOP profile was found, so an empty sequence is sent.
            write_ulong(0);
        }
    }
}
