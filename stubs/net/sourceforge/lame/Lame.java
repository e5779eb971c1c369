// Stand-in for the native LAME MP3 encoder wrapper (net.sourceforge.lame.Lame); it hands the
// work on to the pure-Java LAME port de.sciss:jump3r.
package net.sourceforge.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * One encoder at a time, as the native wrapper keeps: 16-bit little-endian PCM in, MP3 out.
 * Calls return the byte count, or a negative value on error.
 */
public final class Lame {
    private static LameEncoder encoder;
    private static int channels;
    /** The encoder's output for one call, made once per encoder. */
    private static byte[] out;

    private Lame() {
    }

    /** Returns 0 when the encoder is ready. */
    public static synchronized int initializeEncoder(int sampleRate, int numChannels) {
        try {
            encoder = new LameEncoder(new AudioFormat(sampleRate, 16, numChannels, true, false),
                    LameEncoder.BITRATE_AUTO, numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                    LameEncoder.QUALITY_MIDDLE, false);
            channels = numChannels;
            out = new byte[encoder.getMP3BufferSize()];
            return 0;
        } catch (RuntimeException e) {
            encoder = null;
            return -1;
        }
    }

    /**
     * Encodes samples frames of interleaved 16-bit PCM from left into mp3buf; right is unused,
     * as the input is interleaved.
     */
    public static synchronized int encode(byte[] left, byte[] right, int samples, byte[] mp3buf, int bufSize) {
        if (encoder == null) return -1;
        int n = encoder.encodeBuffer(left, 0, samples * 2 * channels, out);
        if (n > bufSize) return -1;
        System.arraycopy(out, 0, mp3buf, 0, n);
        return n;
    }

    public static synchronized int flushEncoder(byte[] mp3buf, int bufSize) {
        if (encoder == null) return -1;
        int n = encoder.encodeFinish(out);
        if (n > bufSize) return -1;
        System.arraycopy(out, 0, mp3buf, 0, n);
        return n;
    }

    public static synchronized void closeEncoder() {
        if (encoder != null) encoder.close();
        encoder = null;
    }
}
