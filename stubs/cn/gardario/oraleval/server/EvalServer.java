// Stand-in for the online evaluation server the SDK's OnlineWorker talks to. Plain JDK, on
// loopback: java -cp target/classes cn.gardario.oraleval.server.EvalServer <port>
package cn.gardario.oraleval.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * One connection is one session: the start request (type 1) is answered with the session
 * payload 0x1C, or status 0xE006 for a text without letters; audio requests (17) are counted;
 * the end request (0x10) is answered with the result. Requests: 8-byte header, length, entry
 * count, 8-byte descriptors, entries XORed with 0x40, audio, 2-byte trailer. Replies: status,
 * length, entry count, descriptors, entries XORed with 0x40, message XORed with 0x01.
 */
public final class EvalServer implements Runnable {
    private static final int START = 1, AUDIO = 17, END = 0x10, UNKNOWN_WORD = 0xE006;
    /** The speaking time one word of the text needs. */
    private static final int MS_PER_WORD = 400;
    private final ServerSocket server;

    public EvalServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        EvalServer evalServer = new EvalServer(Integer.parseInt(args[0]));
        System.out.println("evaluation server on 127.0.0.1:" + evalServer.getPort());
        evalServer.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        String text = "", mode = "";
        int frames = 0, speech = 0;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[8];
            while (true) {
                try {
                    in.readFully(head);
                } catch (EOFException e) {
                    return;
                }
                if (head[0] != 77 || head[1] != 64) throw new IOException("not a request");
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                ByteBuffer b = ByteBuffer.wrap(body);
                int count = b.getInt();
                int[] codes = new int[count], lengths = new int[count];
                for (int i = 0; i < count; i++) {
                    codes[i] = b.getInt() >>> 24;
                    lengths[i] = b.getInt();
                }
                Map<Integer, String> entries = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    byte[] t = new byte[lengths[i]];
                    b.get(t);
                    entries.put(codes[i], new String(xor(t, 0x40), StandardCharsets.UTF_8));
                }
                byte[] audio = new byte[b.remaining() - 2];
                b.get(audio);
                int type = head[4] & 0xFF;
                if (type == START) {
                    text = entries.getOrDefault(0x18, "");
                    mode = entries.getOrDefault(0x19, "");
                    if (words(text) == 0) reply(out, UNKNOWN_WORD, null, null);
                    else reply(out, 0, entries.get(0x1C) + ":"
                            + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + ":" + mode, null);
                } else if (type == AUDIO) {
                    // Frames: 2-byte little-endian length, then Opus. A SILK frame (TOC config
                    // below 12) carries the encoder's voice activity flag in the next byte's top bit.
                    for (int i = 0, len; i + 2 <= audio.length; i += 2 + len) {
                        len = (audio[i] & 0xFF) | (audio[i + 1] & 0xFF) << 8;
                        frames++;
                        if (len > 1 && i + 2 + len <= audio.length && (audio[i + 2] & 0xFF) >> 3 < 12
                                && (audio[i + 3] & 0x80) != 0) speech++;
                    }
                } else if (type == END) {
                    reply(out, 0, null, result(text, mode, frames * 20, speech * 20));
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("evaluation server: " + e);
        }
    }

    private static int words(String text) {
        int words = 0;
        for (String w : text.split("[^\\p{L}']+")) {
            if (w.length() > 0) words++;
        }
        return words;
    }

    /** Scores 100 when the speech lasts as long as the text needs, less the more it differs. */
    private static String result(String text, String mode, long durationMs, long speechMs) {
        int words = words(text);
        long needMs = words * (long) MS_PER_WORD;
        long score = words == 0 || speechMs == 0 ? 0 : 100 * Math.min(speechMs, needMs) / Math.max(speechMs, needMs);
        StringBuilder quoted = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 0x20 || c == '"' || c == '\\') quoted.append(String.format("\\u%04x", (int) c));
            else quoted.append(c);
        }
        return "{\"engine\":\"online\",\"mode\":\"" + mode + "\",\"text\":\"" + quoted + "\",\"words\":" + words
                + ",\"duration\":" + durationMs + ",\"speech\":" + speechMs + ",\"score\":" + score + "}";
    }

    private static void reply(OutputStream out, int status, String session, String message) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        if (session != null || message != null) {
            d.writeInt(session == null ? 0 : 1);
            if (session != null) {
                byte[] t = xor(session.getBytes(StandardCharsets.UTF_8), 0x40);
                d.writeInt(0x1C << 24);
                d.writeInt(t.length);
                d.write(t);
            }
            if (message != null) d.write(xor(message.getBytes(StandardCharsets.UTF_8), 0x01));
        }
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(packet);
        p.writeInt(status);
        p.writeInt(body.size());
        body.writeTo(p);
        // One write, so the header and body arrive together.
        out.write(packet.toByteArray());
        out.flush();
    }

    private static byte[] xor(byte[] bytes, int key) {
        for (int i = 0; i < bytes.length; i++) bytes[i] ^= key;
        return bytes;
    }
}
