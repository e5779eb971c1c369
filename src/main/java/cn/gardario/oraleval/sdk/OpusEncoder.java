package cn.gardario.oraleval.sdk;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusMode;

/**
 * Opus encoder for 20 ms frames of 16 kHz mono 16-bit PCM (640 bytes), and the speech detector
 * that ends a recording.
 */
final class OpusEncoder {
    private static final String TAG = "OralEvalSdk-Opus";
    private io.github.jaredmdobson.concentus.OpusEncoder encoder;

    OpusEncoder() {
        try {
            encoder = new io.github.jaredmdobson.concentus.OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setBitrate(24000);
            // Speech mode: every frame carries the encoder's voice activity flag.
            encoder.setForceMode(OpusMode.MODE_SILK_ONLY);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encodes the first 640 bytes of pcm into out and returns the length, at most 255 bytes.
     */
    int encode(byte[] pcm, byte[] out) {
        try {
            return encoder.encode(pcm, 0, 320, out, 0, 255);
        } catch (OpusException e) {
            LogBuffer.instance.e(TAG, "encoding a frame", e);
            return 0;
        }
    }

    void destroy() {
        encoder = null;
    }

    static final class VADInitFailException extends Exception {
        VADInitFailException(String message) {
            super(message);
        }
    }

    /**
     * Energy detector over 20 ms frames: a frame whose RMS reaches 600 is speech.
     */
    static final class VAD {
        private static final long SPEECH_RMS = 600;
        private final int beforeMs;
        private final int afterMs;
        private boolean speech = false;
        private int silentMs = 0;

        VAD(int beforeMs, int afterMs) throws VADInitFailException {
            if (beforeMs <= 0 || afterMs <= 0)
                throw new VADInitFailException("vad times must be positive: " + beforeMs + "/" + afterMs);
            this.beforeMs = beforeMs;
            this.afterMs = afterMs;
        }

        /**
         * Returns 1 when no speech came within beforeMs, 2 when speech was followed by afterMs of
         * silence, else 0.
         */
        int process(byte[] pcm, int len) {
            for (int off = 0; off + 640 <= len; off += 640) {
                long sum = 0;
                for (int k = off; k < off + 640; k += 2) {
                    int s = (short) ((pcm[k] & 0xFF) | (pcm[k + 1] << 8));
                    sum += s * s;
                }
                if (sum / 320 >= SPEECH_RMS * SPEECH_RMS) {
                    speech = true;
                    silentMs = 0;
                } else {
                    silentMs += 20;
                }
            }
            if (!speech && silentMs >= beforeMs) return 1;
            if (speech && silentMs >= afterMs) return 2;
            return 0;
        }

        /** Nothing native to free: the detector only holds counters. */
        void destroy() {
        }
    }
}
