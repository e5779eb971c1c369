// Stand-in for the native offline evaluation engine (cn.gardario.oralEdu). It scores how much of
// the fed 16 kHz mono 16-bit PCM is speech against the length the reference text needs.
package cn.gardario;

import cn.gardario.oraleval.sdk.IOralEvalSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * One evaluation at a time: start, recognize for every chunk, stop, then getResult. Return codes
 * are the ordinals of IOralEvalSDK.OfflineSDKPreparationError, 0 meaning no error.
 */
public final class oralEdu {
    private static final int NOERROR = 0, WRONG_MODEL = 1, WRONG_STATE = 2, WRONG_REFERENCE = 3, WRONG_DATA = 4;
    /** A 20 ms frame whose RMS reaches this counts as speech. */
    private static final long SPEECH_RMS = 600;
    /** The speaking time one word of the reference text needs. */
    private static final int MS_PER_WORD = 400;

    private static boolean started;
    private static String mode;
    private static String text;
    private static long samples;
    private static int speechFrames;
    private static String result;

    private oralEdu() {
    }

    /** Starts a new evaluation, dropping any unfinished one. config is the engine's folder. */
    public static synchronized int start(String serviceType, String refText, String config) {
        started = false;
        if (config == null || !new File(config).isDirectory()) return WRONG_MODEL;
        if (refText == null) return WRONG_REFERENCE;
        mode = serviceType;
        text = refText;
        samples = 0;
        speechFrames = 0;
        result = null;
        started = true;
        return NOERROR;
    }

    public static synchronized int recognize(byte[] pcm, int len) {
        if (!started) return WRONG_STATE;
        if (len < 0 || len > pcm.length || len % 2 != 0) return WRONG_DATA;
        samples += len / 2;
        for (int off = 0; off + 640 <= len; off += 640) {
            long sum = 0;
            for (int k = off; k < off + 640; k += 2) {
                int s = (short) ((pcm[k] & 0xFF) | (pcm[k + 1] << 8));
                sum += s * s;
            }
            if (sum / 320 >= SPEECH_RMS * SPEECH_RMS) speechFrames++;
        }
        return NOERROR;
    }

    /** Ends the evaluation and scores it: 100 when the speech lasts as long as the text needs. */
    public static synchronized int stop() {
        if (!started) return WRONG_STATE;
        started = false;
        int words = 0;
        for (String w : text.split("[^\\p{L}']+")) {
            if (w.length() > 0) words++;
        }
        long speechMs = speechFrames * 20L;
        long needMs = words * (long) MS_PER_WORD;
        long score = words == 0 || speechMs == 0 ? 0 : 100 * Math.min(speechMs, needMs) / Math.max(speechMs, needMs);
        try {
            result = new JSONObject().put("engine", "offline").put("mode", mode).put("text", text)
                    .put("words", words).put("duration", samples / 16).put("speech", speechMs)
                    .put("score", score).toString();
        } catch (JSONException e) {
            return WRONG_DATA;
        }
        return NOERROR;
    }

    public static synchronized String getResult() {
        return result;
    }

    public static IOralEvalSDK.OfflineSDKPreparationError getError(int code) {
        IOralEvalSDK.OfflineSDKPreparationError[] all = IOralEvalSDK.OfflineSDKPreparationError.values();
        return code >= 0 && code < all.length ? all[code] : IOralEvalSDK.OfflineSDKPreparationError.UNKNOWN;
    }
}
