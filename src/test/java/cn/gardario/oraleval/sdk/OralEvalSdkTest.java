package cn.gardario.oraleval.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.gardario.oraleval.server.EvalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class OralEvalSdkTest {

    /** 16 kHz PCM of frames 20 ms frames at the given amplitude. */
    private static byte[] tone(int frames, int amplitude) {
        // Each frame is 640 bytes, because 20 ms at 16 kHz is 320 samples of 2 bytes each; 50
        // frames give 32000 bytes, one second.
        byte[] pcm = new byte[640 * frames];
        for (int i = 0; i < pcm.length / 2; i++) {
            // A sine that advances 0.09 radians per sample; amplitude 8000 is the loud tone, while
            // 100 is what the VAD test below uses as quiet.
            int s = (int) (amplitude * Math.sin(i * 0.09));
            // Samples are stored little-endian, low byte first and then the high byte from s >> 8;
            // for example, s = 300 is stored as 44 then 1.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /** Scores the audio online only and returns the error the session reports, or its result. */
    private static Object onlineError(String text, int port, InputStream audio) throws Exception {
        // The queue holds whatever arrives first, either the Error from onError or the JSON string
        // from onStop; the wait loop below stops as soon as it is non-empty.
        LinkedBlockingQueue<Object> errors = new LinkedBlockingQueue<>();
        // This sets the host and port statically, so each later start in the process uses them
        // until they are set again; that is why every call sets them anew.
        OralEvalSDKFactory.initServerAndPort("127.0.0.1", port);
        OralEvalSDKFactory.StartConfig cfg = new OralEvalSDKFactory.StartConfig(text);
        cfg.setConnectTimeout(1000);
        cfg.setAudioStream(audio);
        OralEvalSDKFactory.start(RuntimeEnvironment.getApplication(), cfg, new IOralEvalSDK.ICallback() {
            public void onStart(IOralEvalSDK sdk, int source) {
            }

            public void onVolume(IOralEvalSDK sdk, int volume) {
            }

            public void onStop(IOralEvalSDK sdk, String json, boolean offline, String wavPath, int wavLen) {
                errors.add(json);
            }

            public void onError(IOralEvalSDK sdk, IOralEvalSDK.Error error, IOralEvalSDK.OfflineSDKPreparationError offline) {
                errors.add(error);
            }

            public void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len) {
            }
        });
        // The loop runs at most 200 rounds of 50 ms of looper time plus 50 ms of real sleep, about
        // 10 s of real time; callbacks posted to the main looper only run while it is idled here.
        for (int i = 0; i < 200 && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // poll returns null if nothing arrived in time, and the caller's assertion then fails on
        // it.
        return errors.poll();
    }

    /** The sockets this process holds open; other tests' sockets may close meanwhile. */
    private static long sockets() throws IOException {
        // Counts the /proc/self/fd entries whose link target starts with "socket:", so the count
        // only works on Linux; try-with-resources closes the directory stream.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith("socket:");
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    /** 1 s of speech. */
    private static InputStream speech() {
        return new ByteArrayInputStream(tone(50, 8000));
    }

    /** A server that answers the first request with the parts, a second apart, then only reads. */
    private static ServerSocket hijacked(byte[]... parts) throws IOException {
        // Port 0 picks a free port, which callers read back with getLocalPort.
        ServerSocket hijacked = new ServerSocket(0);
        new Thread(() -> {
            try (Socket socket = hijacked.accept()) {
                InputStream in = socket.getInputStream();
                // A single read of up to 4096 bytes stands for the request; its content is not
                // checked.
                in.read(new byte[4096]);
                for (byte[] part : parts) {
                    socket.getOutputStream().write(part);
                    // The pause makes the client see part of the reply and wait for the rest
                    // before it can continue.
                    Thread.sleep(1000);
                }
                while (in.read(new byte[4096]) >= 0) ;
            } catch (Exception e) {
            }
        }).start();
        return hijacked;
    }

    @Test
    public void startResponseErrors() throws Exception {
        EvalServer server = new EvalServer(0);
        new Thread(server).start();
        // For the text "1 2 3" the real server's reply ends the session with Unknown_word through
        // onError, not with a result.
        assertEquals(IOralEvalSDK.Error.Unknown_word, onlineError("1 2 3", server.getPort(), speech()));
        // a stream that hands its audio over in two reads of odd sizes; no socket is left open
        long sockets = sockets();
        byte[] pcm = tone(50, 8000);
        // 3200 + 28800 = 32000 bytes, the whole second of pcm, split into two streams so that one
        // read ends at byte 3200.
        InputStream parts = new SequenceInputStream(new ByteArrayInputStream(pcm, 0, 3200), new ByteArrayInputStream(pcm, 3200, 28800));
        // This time onStop delivers the JSON, and its duration must be at least 1000 ms for the
        // second of audio.
        assertTrue(new JSONObject((String) onlineError("good morning", server.getPort(), parts)).getInt("duration") >= 1000);
        // The pause gives the finished session time to close its socket before the count is taken
        // again.
        Thread.sleep(200);
        assertTrue(sockets() <= sockets);
        server.close();

        // status 0, then a body length no reply has
        try (ServerSocket hijacked = hijacked(new byte[] {0, 0, 0, 0, 0x7F, -1, -1, -1})) {
            // An impossible body length must end the session as a Network error.
            assertEquals(IOralEvalSDK.Error.Network, onlineError("good morning", hijacked.getLocalPort(), speech()));
        }
        // a status that comes in two pieces, and no answer at all
        try (ServerSocket split = hijacked(new byte[] {0, 0}, new byte[] {(byte) 0xE0, 6, 0, 0, 0, 0}); ServerSocket silent = hijacked()) {
            // The Unknown_word here comes from the bytes of the split reply, not from a scoring
            // server.
            assertEquals(IOralEvalSDK.Error.Unknown_word, onlineError("good", split.getLocalPort(), speech()));
            // hijacked() with no parts sends nothing and keeps reading, so the session never gets
            // an answer and must give up with Network.
            assertEquals(IOralEvalSDK.Error.Network, onlineError("good", silent.getLocalPort(), speech()));
        }
    }

    @Test
    public void vadEndsOnSilenceBeforeOrAfterSpeech() throws Exception {
        byte[] quiet = tone(10, 100);
        // At 32000 bytes a second, 6400 bytes is 200 ms and 3200 bytes is 100 ms: 200 ms of quiet
        // returns 0, and 100 ms more reaches the 300 ms limit and returns 1.
        OpusEncoder.VAD vad = new OpusEncoder.VAD(300, 200);
        assertEquals(0, vad.process(quiet, 6400));
        assertEquals(1, vad.process(quiet, 3200));

        vad = new OpusEncoder.VAD(300, 200);
        assertEquals(0, vad.process(tone(10, 8000), 6400));
        assertEquals(0, vad.process(quiet, 3200));
        // After 6400 bytes of loud tone, 100 ms of quiet still returns 0, and 200 ms of quiet
        // returns 2, the code for silence after speech rather than before it.
        assertEquals(2, vad.process(quiet, 3200));
        try {
            // The constructor rejects a zero time before speech by throwing VADInitFailException.
            new OpusEncoder.VAD(0, 200);
            fail("a VAD without a time before speech");
        } catch (OpusEncoder.VADInitFailException expected) {
        }
    }
}
