/*
 * One shared recorder is kept. start first calls stop, and stop waits for the recording thread to
 * end, which comes after that thread has written the real sizes into the 44-byte WAV header it
 * left blank at the start. playback reads back whatever file lastPath names and streams it on its
 * own thread.
 */
package com.xs;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the SSound SDK's microphone recorder (a device): records 16 kHz mono 16-bit audio
 * with AudioRecord on its own thread into a WAV file, hands each chunk to the callback, and plays
 * the last recording back with an AudioTrack.
 */
public class AIRecorder {
    private static final String TAG = "AIRecorder";
    private static final int RATE = 16000;
    /** 40 ms of audio. */
    private static final int CHUNK = RATE * 2 / 25;
    private static AIRecorder instance;

    public interface Callback {
        void run(byte[] data, int size);
    }

    private volatile boolean recording;
    private Thread thread;
    private String lastPath;
    private AudioTrack player;

    public static synchronized AIRecorder getInstance() {
        if (instance == null) {
            instance = new AIRecorder();
        }
        return instance;
    }

    public synchronized void start(final String wavPath, final Callback callback) {
        stop();
        lastPath = wavPath;
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(wavPath, callback);
            }
        }, TAG);
        thread.start();
    }

    /** Stops recording once the chunks read so far are handed on and the file is complete. */
    public synchronized void stop() {
        recording = false;
        try {
            if (thread != null) {
                thread.join();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "stop: " + e);
        }
        thread = null;
    }

    private void record(String wavPath, Callback callback) {
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(CHUNK, AudioRecord.getMinBufferSize(RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        byte[] buf = new byte[CHUNK];
        long total = 0, begin = System.currentTimeMillis();
        try {
            new File(wavPath).getParentFile().mkdirs();
            RandomAccessFile wav = new RandomAccessFile(wavPath, "rw");
            wav.setLength(0);
            wav.write(new byte[44]);
            mic.startRecording();
            while (recording) {
                int n = mic.read(buf, 0, buf.length);
                if (n <= 0) {
                    break;
                }
                wav.write(buf, 0, n);
                callback.run(buf, n);
                total += n;
                // A read that returns at once (no real microphone) waits for the sample clock.
                while (recording && total > (System.currentTimeMillis() - begin) * RATE * 2 / 1000) {
                    Thread.sleep(5);
                }
            }
            mic.stop();
            wav.seek(0);
            wav.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes())
                    .putInt((int) total + 36).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt((int) total).array());
            wav.close();
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "record: " + e);
        } finally {
            mic.release();
        }
    }

    /** Plays the last recording. */
    public synchronized void playback() {
        stopPlay();
        if (lastPath == null) {
            return;
        }
        final byte[] pcm;
        try {
            RandomAccessFile wav = new RandomAccessFile(lastPath, "r");
            pcm = new byte[(int) Math.max(0, wav.length() - 44)];
            wav.seek(44);
            wav.readFully(pcm);
            wav.close();
        } catch (IOException e) {
            Log.e(TAG, "playback: " + e);
            return;
        }
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        player = track;
        track.play();
        new Thread(new Runnable() {
            @Override
            public void run() {
                track.write(pcm, 0, pcm.length);
                synchronized (AIRecorder.this) {
                    if (player == track) {
                        track.stop();
                    }
                }
            }
        }, TAG).start();
    }

    public AudioTrack getPlayer() {
        return player;
    }

    public synchronized void stopPlay() {
        if (player != null) {
            player.pause();
            player.flush();
            player.release();
            player = null;
        }
    }
}
