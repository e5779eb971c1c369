/*
 * Exercises OralevalFuns against a local EvalServer and a synthetic microphone. Setup starts the
 * server on a free port, installs an AudioRecord source, builds a bare FREContext whose events are
 * recorded as "code:level", and initializes with command 1 before every test. Each test then calls
 * the function with a numeric command and its arguments and waits for status events. idleUntil
 * advances the main looper's clock and sleeps so the SDK's threads, which wait on that clock, can
 * progress. await consumes every event up to the one it finds, so successive awaits see only later
 * events.
 */
package com.selritia.funs.oraleval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import cn.gardario.oraleval.sdk.OralEvalSDKFactory;
import cn.gardario.oraleval.server.EvalServer;
import com.selritia.example.AirHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OralevalFunsTest {
    /**
     * Written by the status listener and trimmed from the front by await.
     */
    private final List<String> events = new ArrayList<>();
    private final OralevalFuns funs = new OralevalFuns();
    /**
     * The directory named "oraltest" in the init call resolves here, and recordings are written
     * into it.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "oraltest");
    private FREContext context;
    private EvalServer server;
    /** The microphone: syllable-like tone bursts for speechMs, then silence. */
    private volatile long fed;
    /**
     * The tone uses 16 samples per ms, so 1500 ms means the first 24000 samples carry tone.
     */
    private long speechMs = 1500;
    /** Real ms per 50 ms of clock. */
    private long pace = 50;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which getPort later reports.
        server = new EvalServer(0);
        new Thread(server).start();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int len, boolean blocking) {
                for (int i = offset; i < offset + len; i += 2, fed++) {
                    // The envelope |sin(π·fed/4000)| repeats every 4000 samples, which is 250 ms
                    // at 16 samples per ms, giving syllable-like bursts. The carrier advances 0.09
                    // rad per sample, and the peak amplitude is 8000.
                    int s = fed < speechMs * 16 ? (int) (8000 * Math.sin(fed * 0.09) * Math.abs(Math.sin(Math.PI * fed / 4000))) : 0;
                    // Each sample is stored little-endian: the low byte first, then the high byte.
                    buf[i] = (byte) s;
                    buf[i + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
        context = new FREContext() {
            @Override
            public Map<String, FREFunction> getFunctions() {
                // Returning null is fine because call() invokes funs directly rather than looking
                // it up through this map.
                return null;
            }

            @Override
            public void dispose() {
            }
        };
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        context.setStatusEventListener((from, code, level) -> events.add(code + ":" + level));
        call(1, "oraltest");
        assertEquals("", await("onInitSuccess"));
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
        server.close();
    }

    private void call(Object... args) {
        funs.call(context, AirHost.objects(args));
    }

    /**
     * Runs the clock, which the SDK's threads wait on, until done holds; at about real speed
     * where an online result comes, as the SDK waits one second of clock for it.
     */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds of 50 ms each, so at most 30 s of clock before the assertion fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(pace);
        }
        // The failure message lists the events received so far.
        assertTrue(events.toString(), done.getAsBoolean());
    }

    /** Waits for the event; returns its level and drops the events up to it. */
    private String await(String code) throws InterruptedException {
        idleUntil(() -> events.stream().anyMatch(e -> e.startsWith(code + ":")));
        int e = 0;
        while (!events.get(e).startsWith(code + ":")) e++;
        // The level is everything after "code:".
        String level = events.get(e).substring(code.length() + 1);
        // Removes the matched event and every event before it.
        events.subList(0, e + 1).clear();
        return level;
    }

    @Test
    public void recordScoresOfflineWhenNoServerAnswers() throws Exception {
        // Opens a socket on a free port and then closes it, leaving a port where nothing listens.
        // The online attempt fails, and scoring falls back to offline.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        OralEvalSDKFactory.initServerAndPort("127.0.0.1", closedPort);
        pace = 10; // no online result to wait for
        speechMs = 0; // a silent microphone fails the first take
        // Command 2 records and scores; its arguments are the sentence, the output file name and
        // "1.0".
        call(2, "good morning", "rec.mp3", "1.0");
        assertEquals("AudioDevice", await("onError"));
        speechMs = 1500;
        // Restarting the sample count makes the second take begin with tone again.
        fed = 0;
        call(2, "good morning", "rec.mp3", "1.0");
        await("onStart");
        JSONObject result = new JSONObject(await("onStop"));
        assertEquals("offline", result.getString("engine"));
        assertEquals(2, result.getInt("words"));
        // The tone lasts 1500 ms, so the detected speech is bounded by that.
        assertTrue(result.getInt("speech") > 1000 && result.getInt("speech") <= 1500);
        // the VAD ended the recording after 5 s of silence
        assertTrue(result.getInt("duration") >= 6200);
        assertTrue(result.getInt("score") > 0);
        byte[] mp3 = Files.readAllBytes(new File(dir, "rec.mp3").toPath());
        // The output is checked for an MP3 frame sync: a first byte of 0xFF and the top three bits
        // of the second byte set.
        assertTrue(mp3.length > 1000 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
    }

    @Test
    public void recordOnlyThenScoreTheFileOnline() throws Exception {
        OralEvalSDKFactory.initServerAndPort("127.0.0.1", server.getPort());
        // 60000 ms of tone keeps the microphone voiced for the whole take.
        speechMs = 60000;
        // Command 6 records only, without scoring, into take.pcm.
        call(6, "take.pcm");
        await("onStart");
        // Waits for 16000 samples, which is one second of audio.
        idleUntil(() -> fed >= 16000);
        call(3);
        JSONObject recorded = new JSONObject(await("onOnlyRecordStop"));
        File take = new File(dir, "take.pcm");
        // 16 samples per ms at 2 bytes each gives 32 bytes per ms of raw PCM.
        assertEquals(32L * recorded.getInt("duration"), take.length());
        assertEquals(0, recorded.getInt("words"));

        // Command 7 scores an existing file. Its arguments are the sentence, the file, "1.0" and
        // the mode, here "B".
        call(7, "good morning", "take.pcm", "1.0", "B");
        JSONObject result = new JSONObject(await("onStop"));
        assertEquals("online", result.getString("engine"));
        assertEquals("B", result.getString("mode"));
        // every frame of the file reached the server
        assertEquals(take.length() / 32, result.getInt("duration"));
        assertTrue(result.getInt("speech") > 0 && result.getInt("score") > 0);

        // Command 8 takes comma-separated words; the result's text lists them one per line.
        call(8, "good,morning,sir", "take.pcm", "1.0", "A");
        result = new JSONObject(await("onStop"));
        assertEquals("good\nmorning\nsir", result.getString("text"));
        assertEquals(3, result.getInt("words"));
    }

    @Test
    public void playReportsItsEnd() throws Exception {
        // Every media source is reported with a 400 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // Play paths are relative to external storage. A file that does not exist gives ioError.
        call(4, "oraltest/none.mp3");
        await("ioError");
        Files.write(new File(dir, "clip.mp3").toPath(), new byte[] {1, 2, 3});
        call(4, "oraltest/clip.mp3");
        await("onPlaying");
        // Command 5 stops playback. One second of clock then passes without a completion event.
        call(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(events.toString(), events.contains("onPlayComplete:"));
        call(4, "oraltest/clip.mp3");
        await("onPlaying");
        await("onPlayComplete");
    }

    @Test
    public void argumentErrors() throws Exception {
        call(2, "", "rec.mp3", "1.0");
        // Each argument error's level names the rejected parameter exactly as the function spells
        // it.
        assertEquals("setence", await("onArgumentError"));
        call(2, "good", "", "1.0");
        assertEquals("waveFileName", await("onArgumentError"));
        // Lowercase "a" is rejected as a mode, while "A" and "B" are accepted in the other tests.
        call(7, "good", "take.pcm", "1.0", "a");
        assertEquals("modeType", await("onArgumentError"));
        call(7, "good", "none.pcm", "1.0", "A");
        assertEquals("waveFileName", await("onArgumentError"));
        call(8, "", "take.pcm", "1.0", "A");
        assertEquals("setence", await("onArgumentError"));
        call(4, "");
        assertEquals("path", await("onArgumentError"));
    }
}
