/*
 * Round-trips data through OutputCDRStream and InputCDRStream: aligned primitives in both byte
 * orders, an IOR through its string form, over-long length prefixes, and full GIOP request and
 * reply messages framed by MessageHeader. Each test builds its own streams and shares no state
 * with the others.
 */
package pku.as.communication.iiop.giop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import pku.as.communication.iiop.iiop.ProfileBody;
import pku.as.communication.iiop.iop.IOR;
import pku.as.communication.iiop.iop.ServiceContext;
import pku.as.communication.iiop.iop.TaggedComponent;

public class CDRStreamTest {

    @Test
    public void roundTripAlignsFromOriginAndKeepsValues() {
        OutputCDRStream out = new OutputCDRStream(false);
        out.write_octet((byte) 7);
        out.write_short((short) -2);          // pads to 2
        out.write_long(0x12345678);           // pads to 4
        out.write_boolean(true);
        out.write_double(1.5);                // pads to 8
        out.write_float(-0.25f);
        out.write_longlong(-3L);
        out.write_string("abc");
        out.write_string(null);
        out.write_wstring("\u5317\u5927");
        out.write_wchar('x');
        out.write_octet_array(new byte[] {1, 2, 3}, 0, 3);
        out.write_long_array(new int[] {4, 5}, 0, 2);
        byte[] buf = out.toBytes();
        // Worked check: buf[2] is 0xFF, which sign-extends to -1, and shifted left it is -256.
        // OR-ing in buf[3] & 0xFF = 254 gives -2, so the short sits big-endian at offset 2 after
        // one pad byte.
        assertEquals(-2, (buf[2] << 8) | (buf[3] & 0xFF));

        // Reads with the same origin and byte order as the writer, so every pad is skipped at the
        // same offsets.
        InputCDRStream in = new InputCDRStream(buf, 0, false);
        assertEquals(7, in.read_octet());
        assertEquals(-2, in.read_short());
        assertEquals(0x12345678, in.read_long());
        assertEquals(true, in.read_boolean());
        assertEquals(1.5, in.read_double(), 0);
        assertEquals(-0.25f, in.read_float(), 0);
        assertEquals(-3L, in.read_longlong());
        assertEquals("abc", in.read_string());
        assertEquals("", in.read_string());
        assertEquals("\u5317\u5927", in.read_wstring());
        assertEquals('x', in.read_wchar());
        byte[] octets = new byte[3];
        in.read_octet_array(octets, 0, 3);
        assertArrayEquals(new byte[] {1, 2, 3}, octets);
        int[] longs = new int[2];
        in.read_long_array(longs, 0, 2);
        assertArrayEquals(new int[] {4, 5}, longs);

        // little-endian data, aligned from index 0
        InputCDRStream le = new InputCDRStream(new byte[] {9, 0, 0x34, 0x12, 0x78, 0x56, 0x34, 0x12,
                1, 0, 0, 0, 0, 0, 0, 0}, 0, true);
        // Little-endian trace: octet 9 at 0, then pad at 1. Bytes 0x34 0x12 at 2–3 give 0x1234.
        // Bytes 4–7 give 0x12345678, already 4-aligned. Bytes 8–15 give longlong 1.
        assertEquals(9, le.read_octet());
        assertEquals(0x1234, le.read_short());
        assertEquals(0x12345678, le.read_long());
        assertEquals(1L, le.read_longlong());
    }

    @Test
    public void iorAndProfileSurviveStringForm() {
        IOR ior = IOR.createIOR("127.0.0.1", (short) 4401, "a.b.Hello", new byte[] {5, 6, 7});
        // The IOR goes through its stringified form and back, so host, port, type id and key must
        // all survive that encoding.
        IOR back = IOR.string_to_ior(IOR.ior_to_string(ior));
        assertEquals("a.b.Hello", back.type_id);
        ProfileBody pb = back.getIIOPProfile();
        assertEquals("127.0.0.1", pb.host);
        assertEquals(4401, pb.port);
        assertArrayEquals(new byte[] {5, 6, 7}, pb.object_key);
        // The profile rebuilt from the string is expected to report IIOP minor version 1.
        assertEquals(1, pb.iiop_version.minor);
    }

    /** A context or component length beyond the bytes left, or negative, fails before any allocation. */
    @Test
    public void lengthBeyondTheMessageFails() {
        // 0x7ffffff0 is close to Integer.MAX_VALUE and far beyond the single octet that follows;
        // -4 read as a signed int is negative. Both must raise IndexOutOfBoundsException.
        for (int len : new int[] {0x7ffffff0, -4}) {
            OutputCDRStream out = new OutputCDRStream(false);
            // The layout is an id or tag, then a length, then one body octet, so the same bytes
            // parse as either a ServiceContext or a TaggedComponent.
            out.write_ulong(1001);
            out.write_ulong(len);
            out.write_octet((byte) 1);
            try {
                // A fresh InputCDRStream is made for each reader, since the first parse consumes
                // its stream.
                new ServiceContext().readFromCDR(new InputCDRStream(out.toBytes(), 0, false));
                fail();
            } catch (IndexOutOfBoundsException e) {
            }
            try {
                new TaggedComponent().readFromCDR(new InputCDRStream(out.toBytes(), 0, false));
                fail();
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    /** A request and a reply as ConnectorImpl and RequestDispatcher write and parse them. */
    @Test
    public void giopRequestAndReplyParse() throws Exception {
        for (byte minor = 0; minor <= 2; minor++) {
            Version v = new Version((byte) 1, minor);
            OutputCDRStream out = new OutputCDRStream(false);
            MessageHeader mh = new MessageHeader(v);
            mh.message_type = 0;
            mh.writeToCDR(out);
            RequestHeader rq = new RequestHeader(v);
            rq.request_id = 42;
            rq.response_expected = true;
            rq.response_flags = 3;
            if (minor < 2) {
                rq.object_key = new byte[] {1, 2};
            } else {
                rq.target = new TargetAddress();
                rq.target.object_key(new byte[] {1, 2});
            }
            rq.operation = "say__java_lang_String";
            rq.service_context = new ServiceContext[] {new ServiceContext(1001, new byte[] {9})};
            rq.writeToCDR(out);
            out.write_double(2.5);
            out.writeMsgSize();

            ByteArrayInputStream bin = new ByteArrayInputStream(out.toBytes());
            MessageHeader rh = new MessageHeader(new Version((byte) 1, (byte) 2));
            rh.readFromInputStream(bin);
            assertEquals(minor, rh.GIOP_version.minor);
            assertEquals(out.getBufferLength() - MessageHeader.LENGTH, rh.message_size);
            // 12 stands for the GIOP header bytes already consumed from bin. It keeps body
            // alignment relative to the message start, which is where the writer began.
            InputCDRStream in = new InputCDRStream(bin, 12, rh.message_size, rh.byte_order);
            RequestHeader parsed = new RequestHeader(rh.GIOP_version);
            parsed.readFromCDR(in);
            assertEquals(42, parsed.request_id);
            assertEquals("say__java_lang_String", parsed.operation);
            assertArrayEquals(new byte[] {1, 2}, parsed.getObjectKey());
            assertEquals(1001, parsed.service_context[0].context_id);
            assertEquals(2.5, in.read_double(), 0);
        }

        // reply: the body is marshalled apart and appended, so it is read after cut()
        OutputCDRStream out = new OutputCDRStream(false);
        MessageHeader mh = new MessageHeader(new Version((byte) 1, (byte) 2));
        mh.message_type = 1;
        mh.writeToCDR(out);
        ReplyHeader rep = new ReplyHeader(mh.GIOP_version);
        rep.request_id = 7;
        rep.reply_status = new ReplyStatusType(0);
        rep.service_context = new ServiceContext[] {new ServiceContext(1003, new byte[] {1})};
        rep.writeToCDR(out);  // ends at 33, not 8-aligned
        // The body is its own stream aligned from index 0: octet at 0, pad 1–7, longlong at 8–15.
        OutputCDRStream body = new OutputCDRStream(false);
        body.write_octet((byte) 4);
        body.write_longlong(99L);
        out.concat(body);
        // Written after concat so that message_size includes the appended body.
        out.writeMsgSize();
        ByteArrayInputStream bin = new ByteArrayInputStream(out.toBytes());
        MessageHeader rh = new MessageHeader(new Version((byte) 1, (byte) 2));
        rh.readFromInputStream(bin);
        InputCDRStream in = new InputCDRStream(bin, 12, rh.message_size, rh.byte_order);
        ReplyHeader parsed = new ReplyHeader(rh.GIOP_version);
        parsed.readFromCDR(in);
        assertEquals(7, parsed.request_id);
        // After concat the body starts at 33, so its longlong lies at 41. Reading through in would
        // pad to 40 after the octet at 34 and land on the wrong bytes. The stream from cut()
        // counts from the body start and finds the longlong at 8.
        InputCDRStream rest = in.cut();
        assertEquals(4, rest.read_octet());
        assertEquals(99L, rest.read_longlong());
    }
}
