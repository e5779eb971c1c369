/*
 * Reads one server response from a channel and decodes it into a status, a list of text payloads
 * and an optional message. An eight-byte header gives the status and the body length; the whole
 * body is then read into one buffer and parsed as an entry count, eight-byte descriptors (type
 * byte, three skipped bytes, length), the payload contents XORed with 0x40, and finally any
 * leftover bytes as a message XORed with 0x01. Field values are only set when the constructor
 * completes, and payloads and message stay null when the body is empty.
 */
package cn.gardario.oraleval.sdk;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;

final class ResponsePacket {
    public String message;
    public int status;
    List<TextPayload> payloads;

    /**
     * A read returning 0 just repeats the loop, so a non-blocking channel would keep polling.
     */
    public ResponsePacket(ReadableByteChannel input) throws IOException {
        ByteBuffer headBuffer = ByteBuffer.wrap(new byte[8]);
        // Like the body below, the header may arrive over several reads.
        do {
            if (input.read(headBuffer) < 0) {
                throw new IOException("unexpected end of response header");
            }
        } while (headBuffer.hasRemaining());
        byte[] headContent = headBuffer.array();
        this.status = RequestPacket.readIntAt(headContent, 0);

        int remain = RequestPacket.readIntAt(headContent, 4);

        if (remain == 0) {
            LogBuffer.instance.i("Server Response", "response length 0. return");
        } else {
            // Bodies must be under 10 MiB (10,485,760 bytes); a negative length is also refused
            // before allocation.
            if (remain < 0 || remain >= 10 * 1024 * 1024) {
                throw new RuntimeException("can not alloc too much bytes:" + remain);
            }
            ByteBuffer resultBuffer = ByteBuffer.wrap(new byte[remain]);
            LogBuffer.instance.i("Server Response", "to read " + remain + " bytes for result");
            int readCount = 0;
            // Keeps reading until the declared length is in, since one read may return only part
            // of it.
            do {
                int n = input.read(resultBuffer);
                if (n < 0) {
                    throw new IOException("unexpected end of response after " + readCount + " bytes");
                }
                readCount += n;
            } while (readCount < remain);

            ((Buffer) resultBuffer).rewind();
            int count = RequestPacket.readInt(resultBuffer);
            remain -= 4;
            // Each descriptor needs eight bytes, so after the count a 100-byte body leaves 96 and
            // allows at most 12 entries.
            if (count < 0 || count > remain / 8) {
                throw new RuntimeException("invalid payload count:" + count);
            }
            this.payloads = new ArrayList<TextPayload>(count);
            for (int i = 0; i < count; i++) {
                byte type = resultBuffer.get();
                resultBuffer.get();
                resultBuffer.get();
                resultBuffer.get();
                int contentLen = RequestPacket.readInt(resultBuffer);
                // This only bounds the length by what is left unread; the content loop below
                // checks again against the actual remaining bytes.
                if (contentLen < 0 || contentLen > resultBuffer.remaining()) {
                    throw new RuntimeException("invalid payload length:" + contentLen);
                }
                TextPayload payload = new TextPayload(contentLen);
                payload.code = type;
                this.payloads.add(payload);
                // remain tracks how many body bytes are unaccounted for, which later sizes the
                // trailing message.
                remain -= 8;
            }

            for (TextPayload payload : this.payloads) {
                if (payload.getLength() > resultBuffer.remaining()) {
                    throw new RuntimeException("invalid payload length:" + payload.getLength());
                }
                byte[] content = new byte[payload.getLength()];
                resultBuffer.get(content, 0, payload.getLength());
                remain -= payload.getLength();
                for (int b = 0; b < payload.getLength(); b++) {
                    content[b] = (byte) (content[b] ^ 0x40);
                }
                // Decodes with the platform default charset.
                payload.text = new String(content);
            }

            // Trailing message, XOR-encoded and terminated by 0 or 1
            if (remain > resultBuffer.remaining()) {
                remain = resultBuffer.remaining();
            }
            if (remain > 0) {
                byte[] msgBuffer = new byte[remain];
                resultBuffer.get(msgBuffer, 0, remain);
                int msgLength = 0;
                // Stops at the first raw 0 or 1 byte, before XOR; bytes after it are dropped. A
                // raw 0x49 becomes 0x48.
                for (int i = 0; (i < remain) && (msgBuffer[i] != 0) && (msgBuffer[i] != 1); i++) {
                    msgBuffer[i] = (byte) (msgBuffer[i] ^ 0x1);
                    msgLength++;
                }
                this.message = new String(msgBuffer, 0, msgLength);
            }
        }
    }
}
