/*
 * Each engine handle holds at most one open session, because ssound_start replaces any session
 * already stored for that handle, and ssound_stop or ssound_cancel removes it, so a feed after
 * either gives -1. The Context is ignored everywhere except ssound_get_device_id. ssound_stop is
 * the only place a result is made: one JSON message, built on a new thread, which carries an errId
 * instead of a result when there are no reference words or no voiced samples.
 */
package com.tt;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SSound speech scoring engine (a native engine with a cloud side). A session
 * collects the 16 kHz mono 16-bit audio fed to it; on stop each word of request.refText is scored
 * by the share of voiced samples in its equal slice of the audio, on the scale request.rank.
 */
public class SSound {
    private static final String TAG = "SSound";
    public static final int SSOUND_MESSAGE_TYPE_JSON = 1;
    private static final String VERSION = "stand-in 1.0";
    /** A sample above this level (about -36 dBFS) counts as voiced. */
    private static final int VOICED = 500;
    /** A Chinese character, or a run of other letters, digits and apostrophes. */
    private static final Pattern WORD = Pattern.compile("\\p{IsHan}|[[\\p{L}\\p{N}']&&[^\\p{IsHan}]]+");

    public interface ssound_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static class Session {
        String tokenId = UUID.randomUUID().toString().replace("-", "");
        JSONObject request;
        ssound_callback callback;
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
    }

    private static long engines = 0;
    private static final Map<Long, Session> sessions = new HashMap<Long, Session>();

    public static void setServerType(String type) {
        Log.d(TAG, "setServerType " + type + ": scored on this device either way");
    }

    public static synchronized long ssound_init(Context context) {
        // The handle is only a counter; nothing is loaded and no licence is checked.
        return ++engines;
    }

    /** Opens a session on the engine and writes its token id into id; 0 on success. */
    public static synchronized int ssound_start(long engine, String params, byte[] id,
            ssound_callback callback, Context context) {
        if (engine == 0) {
            return -1;
        }
        Session session = new Session();
        try {
            session.request = new JSONObject(params).getJSONObject("request");
        } catch (JSONException e) {
            Log.e(TAG, "ssound_start params: " + e);
            return -1;
        }
        session.callback = callback;
        byte[] token = session.tokenId.getBytes();
        System.arraycopy(token, 0, id, 0, Math.min(token.length, id.length));
        sessions.put(engine, session);
        return 0;
    }

    public static synchronized int ssound_feed(long engine, byte[] data, int size) {
        Session session = sessions.get(engine);
        if (session == null) {
            return -1;
        }
        session.audio.write(data, 0, size);
        return 0;
    }

    /** Ends the session; its result reaches the callback once, from the engine's own thread. */
    public static int ssound_stop(long engine) {
        final Session session;
        synchronized (SSound.class) {
            session = sessions.remove(engine);
        }
        if (session == null) {
            return -1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] result = score(session).getBytes();
                session.callback.run(session.tokenId.getBytes(), SSOUND_MESSAGE_TYPE_JSON, result, result.length);
            }
        }, TAG).start();
        return 0;
    }

    public static synchronized int ssound_cancel(long engine) {
        return sessions.remove(engine) == null ? -1 : 0;
    }

    public static int ssound_get_device_id(byte[] buf, Context context) {
        byte[] id = String.valueOf(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)).getBytes();
        int size = Math.min(id.length, buf.length);
        System.arraycopy(id, 0, buf, 0, size);
        return size;
    }

    /** Option 6 asks the licence server for a serial number: it always refuses. */
    public static int ssound_opt(long engine, int opt, byte[] data, int size) {
        byte[] refusal = "{\"errId\":6,\"error\":\"licence refused\"}".getBytes();
        Arrays.fill(data, 0, size, (byte) 0);
        System.arraycopy(refusal, 0, data, 0, Math.min(refusal.length, size));
        return -1;
    }

    private static String score(Session session) {
        JSONObject json = new JSONObject();
        try {
            json.put("tokenId", session.tokenId);
            json.put("version", VERSION);
            JSONObject request = session.request;
            JSONObject lm = request.optJSONObject("refText");
            Matcher m = WORD.matcher(lm != null ? lm.optString("lm") : request.optString("refText"));
            List<String> words = new ArrayList<String>();
            while (m.find()) {
                words.add(m.group());
            }
            byte[] pcm = session.audio.toByteArray();
            int n = pcm.length / 2, first = -1, last = -1, voiced = 0;
            int[] hits = new int[Math.max(1, words.size())];
            for (int i = 0; i < n; i++) {
                if (Math.abs((short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8))) > VOICED) {
                    if (first < 0) {
                        first = i;
                    }
                    last = i;
                    voiced++;
                    hits[(int) ((long) i * hits.length / n)]++;
                }
            }
            if (words.isEmpty() || voiced == 0) {
                json.put("errId", words.isEmpty() ? 3 : n == 0 ? 1 : 2);
                json.put("error", words.isEmpty() ? "no reference text" : n == 0 ? "no audio fed" : "no speech in the audio");
                return json.toString();
            }
            int rank = request.optInt("rank", 100);
            double rate = request.optDouble("rateScale", 1);
            boolean pred = request.optString("coreType").contains("pred");
            JSONArray details = new JSONArray();
            double total = 0;
            int spoken = 0;
            for (int w = 0; w < words.size(); w++) {
                long from = (long) w * n / words.size(), to = (long) (w + 1) * n / words.size();
                double share = Math.min(1, rate * hits[w] / Math.max(1, to - from));
                total += share;
                spoken += share > 0 ? 1 : 0;
                // paragraph details are on a 4 point scale
                details.put(new JSONObject().put(pred ? "text" : "char", words.get(w))
                        .put("score", (int) Math.round(share * (pred ? 4 : rank))));
            }
            JSONObject result = new JSONObject();
            result.put("overall", (int) Math.round(rank * total / words.size()));
            result.put("details", details);
            result.put("integrity", rank * spoken / words.size());
            result.put("accuracy", (int) Math.round(rank * total / spoken));
            double flow = Math.min(1, rate * voiced / (last - first + 1));
            result.put("fluency", new JSONObject().put("overall", (int) Math.round(rank * flow)));
            result.put("info", new JSONObject().put("tipId", spoken < words.size() ? 1 : 0));
            json.put("result", result);
        } catch (JSONException e) {
            Log.e(TAG, "score: " + e);
        }
        return json.toString();
    }
}
