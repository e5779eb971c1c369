/*
 * Tests the SSoundCont function against a fake microphone whose level decides the scores, and also
 * the demo WorkActivity. Setup installs an AudioRecord source that counts reads, creates the
 * context through NLFactory, records events as "code message", and takes the function from the
 * context's map. Engine tests initialize with command 1 and wait for onInitSuccess before
 * recording. Command 2 starts an evaluation, 3 stops it, 4 plays a file and 5 stops playback.
 * until advances the clock 20 ms per 10 ms of real sleep, await removes only the first matching
 * event, and listen waits on the read counter so that audio has reached the engine before a stop.
 */
package com.selritia.funs.ssound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.NLFactory;
import com.selritia.example.AirHost;
import com.tt.SSound;
import com.tt.ttdemoforsdk.R;
import com.tt.ttdemoforsdk.WorkActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SSoundFunsTest {
    private final List<String> events = new ArrayList<>();
    private FREContext context;
    private FREFunction ssound;

    /**
     * Volatile because the audio thread increments it while the test thread polls it.
     */
    private volatile int reads;
    /**
     * Written into the high byte of every voiced sample; 0 makes the whole input silent.
     */
    private byte level = 0x1f;

    @Before
    public void setUp() {
        // The microphone hears every other sample voiced (or silence at level 0): each word scores half.
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Bytes pair into little-endian 16-bit samples, so index 1 of each four bytes
                    // is the high byte of the even sample. With level 0x1f that sample is 0x1f00,
                    // which is 7936, and the odd sample is 0.
                    data[offset + i] = i % 4 == 1 ? level : 0;
                }
                reads++;
                return size;
            }
        });
        context = new NLFactory().createContext("SSoundCont");
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        context.setStatusEventListener((from, code, msg) -> events.add(code + " " + msg));
        ssound = context.getFunctions().get("SSoundCont");
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private void call(Object... args) {
        ssound.call(context, AirHost.objects(args));
    }

    /** Runs the device clock and the main looper until done. */
    private void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Fails after 500 rounds, which is about 5 s of real time and 10 s of clock.
            assertTrue("waited in vain; events " + events, i < 500);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private String await(String code) throws InterruptedException {
        until(() -> events.stream().anyMatch(e -> e.startsWith(code + " ")));
        // Only the first match is removed, so other events stay for later checks.
        String event = events.stream().filter(e -> e.startsWith(code + " ")).findFirst().get();
        events.remove(event);
        return event.substring(code.length() + 1);
    }

    /** Lets the microphone be read five more times. */
    private void listen() throws InterruptedException {
        // The target is fixed before waiting, so reads made during the wait count toward it.
        int count = reads + 5;
        until(() -> reads >= count);
    }

    private String record(String text, int contentType, String code) throws Exception {
        // Arguments are the reference text, the wave file name, "1.0" and the content type.
        call(2, text, "a.wav", "1.0", contentType);
        listen();
        call(3);
        return await(code);
    }

    private JSONObject line(String text, int contentType) throws Exception {
        return new JSONObject(record(text, contentType, "onStop")).getJSONArray("lines").getJSONObject(0);
    }

    @Test
    public void recordAndStopScoresEachWordOfTheSentence() throws Exception {
        call(1, "ssdir");
        await("onInitSuccess");
        JSONObject result = new JSONObject(record("Good morning, teacher", 0, "onStop"));
        JSONObject line = result.getJSONArray("lines").getJSONObject(0);
        JSONArray words = line.getJSONArray("words");
        // "Good morning, teacher" yields three words with the comma removed, since the second word
        // is plain "morning".
        assertEquals(3, words.length());
        assertEquals("morning", words.getJSONObject(1).getString("text"));
        assertEquals(5.0, words.getJSONObject(1).getDouble("score"), 0);
        assertEquals(50, line.getInt("score"));
        assertEquals(100, line.getInt("integrity"));
        assertEquals(50, line.getInt("pronunciation"));
        assertEquals(50, line.getInt("fluency"));
        assertEquals("Good morning, teacher", line.getString("sample"));
        File wave = new File(result.getString("wavePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ssdir/a.wav"), wave);
        // A wave header is 44 bytes, so any greater length means audio data was written.
        assertTrue(wave.length() > 44);
        assertEquals(32, result.getString("tokenId").length());
    }

    @Test
    public void contentTypeOrTextPicksWordOrSentenceMode() throws Exception {
        call(1, "ssdir");
        await("onInitSuccess");
        // Content type 2 treats the whole text as one word with pronunciation 100. Type 3 scores
        // even a single word in sentence mode, giving 50. Type 0 with one-word text picks word
        // mode, giving 100.
        JSONObject forcedWord = line("Good morning", 2);
        assertEquals(1, forcedWord.getJSONArray("words").length());
        assertEquals(100, forcedWord.getInt("pronunciation"));
        assertEquals(50, line("Hello", 3).getInt("pronunciation"));
        assertEquals(100, line("Hello", 0).getInt("pronunciation"));
    }

    @Test
    public void onlyAnEngineErrorGivesOnError() throws Exception {
        call(1, "ssdir");
        await("onInitSuccess");
        assertEquals(50, line("No error", 0).getInt("score"));
        // With level 0 the microphone is silent, and the engine's error arrives as onError
        // carrying an errId.
        level = 0;
        assertTrue(record("Good morning", 0, "onError").contains("\"errId\""));
    }

    @Test
    public void theTimeLimitStopsTheMicrophone() throws Exception {
        call(1, "ssdir");
        await("onInitSuccess");
        // No stop call: at the limit (5.6 s for one word) the engine and the microphone stop.
        call(2, "Hello", "a.wav", "1.0", 0);
        // The wait is real time; the limit is measured by the engine and is not advanced by the
        // looper clock.
        Thread.sleep(5000);
        await("onStop");
        // An unchanged read count over the next 200 ms shows that the microphone stopped at the
        // limit.
        int heard = reads;
        Thread.sleep(200);
        assertEquals(heard, reads);
    }

    @Test
    public void aLateResultLeavesTheNextEvaluationRunning() throws Exception {
        call(1, "ssdir");
        await("onInitSuccess");
        for (int i = 0; i < 10; i++) {
            // Stopped at once: the result is an error, which may come after the next start.
            call(2, "Hello", "a.wav", "1.0", 0);
            call(3);
            call(2, "Hello", "a.wav", "1.0", 0);
            listen();
            // Each round leaves one event from the at-once stop, and the second evaluation has not
            // reported yet. Example: in round 0 the count is 1, and in round 3 it is 7.
            assertEquals(events.toString(), 2 * i + 1, events.size());
            call(3);
            int stopped = 2 * i + 2;
            // The second stop adds its own event, bringing the total to 2i + 2.
            until(() -> events.size() == stopped);
        }
    }

    @Test
    public void playCompletesUnlessStopped() throws Exception {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ssdir/p.wav";
        // The media info is keyed by the absolute path the player will open, with a duration of
        // 500 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
        call(4, "ssdir/p.wav");
        // One second of clock passes the 500 ms duration, so playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("onPlayComplete");
        call(4, "ssdir/p.wav");
        // Stopped 100 ms in, before the 500 ms end, so no completion should follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        call(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Stopped while still preparing: no start on a dropped player.
        call(4, "ssdir/p.wav");
        call(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(events.toString(), events.toString().contains("onPlayComplete"));
    }

    @Test
    public void workActivityScoresOnStopAndAtTheTimeLimit() throws Exception {
        // The extras select the native server, the en.sent.score core type and a three-word
        // reference text.
        Intent intent = new Intent().putExtra("serverType", "native").putExtra("coreType", "en.sent.score")
                .putExtra("refText", "Good morning teacher");
        WorkActivity activity = Robolectric.buildActivity(WorkActivity.class, intent).setup().get();
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu) && menu.findItem(R.id.action_settings) != null);
        TextView record = activity.findViewById(R.id.work_button1);
        record.performClick();
        // The button's content description flips between "stop" and "record" to show the state.
        assertEquals("stop", record.getContentDescription());
        listen();
        record.performClick();
        assertEquals("record", record.getContentDescription());
        TextView shown = activity.findViewById(R.id.work_textView1);
        // Waits for the total-score label to appear in the result text.
        until(() -> shown.getText().toString().contains("测评总分:"));
        // WorkActivity scores with rateScale 0.8: half the samples voiced gives 40.
        assertTrue(shown.getText().toString().contains("测评总分:40\n") && shown.getText().toString().contains("morning[40]"));
        AtomicLong played = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        activity.findViewById(R.id.work_button2).performClick();
        // The recording is the first file in files/ssound. Playback should write exactly its
        // length minus the 44-byte header.
        File wave = new File(activity.getFilesDir(), "ssound").listFiles()[0];
        until(() -> played.get() == wave.length() - 44);
        // No second press: at the limit (6.8 s for three words) the microphone stops and the
        // time taken is counted from then.
        record.performClick();
        Thread.sleep(5000);
        until(() -> shown.getText().toString().contains("测评总分:"));
        int heard = reads;
        Thread.sleep(200);
        assertEquals(heard, reads);
        String taken = shown.getText().toString().replaceAll("(?s).*测评用时:(\\d+).*", "$1");
        // The time taken must be below 60000 ms, which shows it is counted from the stop at the
        // limit.
        assertTrue(taken, Long.parseLong(taken) < 60000);
        // Scores with precision 0.5 may be fractional.
        SSound.ssound_callback callback = ReflectionHelpers.getField(activity, "callback");
        byte[] half = ("{\"result\":{\"overall\":40.5,\"info\":{\"tipId\":0},\"details\":"
                + "[{\"char\":\"Good\",\"score\":40.5},{\"char\":\"morning\",\"score\":40.5}]}}").getBytes();
        // A 64-byte zero id goes with the JSON message type, the payload and its length.
        callback.run(new byte[64], SSound.SSOUND_MESSAGE_TYPE_JSON, half, half.length);
        until(() -> shown.getText().toString().contains("测评总分:40.5\n") && shown.getText().toString().contains("morning[40.5]"));
    }
}
