/*
 * Builds the byte form of a request packet: a fixed eight-byte header whose fifth byte is the
 * packet type, a big-endian body length, an entry count, one eight-byte descriptor per text entry,
 * the entries' encoded bytes in the same order, the raw payload, and a two-byte trailer. The
 * constructor copies the payload bytes and the entry set, so later changes by the caller don't
 * alter the packet. readInt and readIntAt decode the same big-endian order writeInt produces, and
 * ResponsePacket uses them to parse replies.
 */
package cn.gardario.oraleval.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class RequestPacket {
    private int type;
    private byte[] payload;
    private Set<TextPayload> entries;

    public RequestPacket(int type, Set<TextPayload> set) {
        // Produces a packet with an empty payload; only the type and entries are serialized.
        this(type, set, new byte[0], 0, 0);
    }

    public RequestPacket(int type, Set<TextPayload> set, byte[] audio, int total, int length) {
        this.type = type;
        // A negative length throws here, and a length larger than audio.length throws in the copy
        // below.
        this.payload = new byte[length];
        System.arraycopy(audio, 0, this.payload, 0, length);
        // HashSet has no defined order, so entries go out in set iteration order; descriptors and
        // contents still match because both loops read the same list.
        this.entries = new HashSet<TextPayload>(set);
    }

    // Big-endian 32-bit write
    private static void writeInt(int value, OutputStream output) throws IOException {
        // write(int) keeps only the low eight bits, so the top byte needs no mask; 0x01020304 goes
        // out as 01 02 03 04.
        output.write(value >> 24);
        output.write(value >> 16 & 255);
        output.write(value >> 8 & 255);
        output.write(value & 255);
    }

    public static int readInt(ByteBuffer buffer) {

        // Advances the buffer by four bytes and throws BufferUnderflowException if fewer remain.
        byte[] buf = new byte[4];
        for (int i = 0; i < 4; i++) {
            buf[i] = buffer.get();
        }
        return readIntAt(buf, 0);
    }

    public static int readIntAt(byte[] values, int offset) {
        // Masking each byte with 255 stops sign extension; bytes 00 00 01 2C give 300.
        return (values[offset] & 255) << 24 | (values[offset + 1] & 255) << 16 | (values[offset + 2] & 255) << 8 | values[offset + 3] & 255;
    }

    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream byteout = new ByteArrayOutputStream(1500);
            // Packet header
            byteout.write(77);
            byteout.write(64);
            byteout.write(2);
            byteout.write(1);
            byteout.write(this.type);
            byteout.write(1);
            byteout.write(0);
            byteout.write(0);
            // The four extra bytes are the entry-count field.
            int bodyLength = this.payload.length + 4;
            List<byte[]> encodedEntries = new ArrayList<byte[]>(this.entries.size());
            byte[] codes = new byte[this.entries.size()];
            Iterator<TextPayload> iterator = this.entries.iterator();
            int index = 0;

            while (iterator.hasNext()) {
                TextPayload entry = iterator.next();
                // Eight bytes for this entry's descriptor: code, three zero bytes and a four-byte
                // length.
                bodyLength += 8;
                byte[] encoded = entry.xorBytes();
                encodedEntries.add(encoded);
                // Only the low eight bits of the code are kept.
                codes[index] = (byte) entry.code;
                bodyLength += encoded.length;
                ++index;
            }

            // The two added bytes are the trailer, so the value counts everything after this
            // field; one five-byte entry and a 100-byte payload give 104+8+5+2 = 119.
            writeInt(bodyLength + 2, byteout);
            writeInt(this.entries.size(), byteout);

            int i;
            byte[] encoded;
            for (i = 0; i < encodedEntries.size(); ++i) {
                encoded = encodedEntries.get(i);
                byteout.write(codes[i]);
                byteout.write(0);
                byteout.write(0);
                byteout.write(0);
                writeInt(encoded.length, byteout);
            }

            for (i = 0; i < encodedEntries.size(); ++i) {
                encoded = encodedEntries.get(i);
                byteout.write(encoded, 0, encoded.length);
            }

            byteout.write(this.payload, 0, this.payload.length);
            // Packet trailer
            byteout.write(33);
            byteout.write(64);
            byteout.flush();
            return byteout.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
