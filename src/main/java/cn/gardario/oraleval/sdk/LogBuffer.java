/*
 * Forwards every log call to android.util.Log and, only while the static buffering flag is on,
 * also appends it to one shared buffer that getString returns. The flag is volatile, so a change
 * made on one thread is seen by logging on other threads.
 */
package cn.gardario.oraleval.sdk;

import android.util.Log;

/**
 * The SDK's log. Every line goes to android.util.Log; while buffering is on, the lines are also
 * kept for getString().
 */
final class LogBuffer {
    static final LogBuffer instance = new LogBuffer();

    private static volatile boolean buffering = false;
    private final StringBuffer lines = new StringBuffer();

    private LogBuffer() {
    }

    static void setBuffering(boolean on) {
        buffering = on;
    }

    private void keep(String level, String tag, String msg, Throwable tr) {
        // Lines logged while buffering is off are dropped here and cannot be recovered later.
        if (!buffering) return;
        // Each kept entry reads level/tag: message, so d("Opus", "hi") adds "D/Opus: hi"; a stack
        // trace follows on its own lines.
        lines.append(level).append('/').append(tag).append(": ").append(msg).append('\n');
        if (tr != null) lines.append(Log.getStackTraceString(tr)).append('\n');
    }

    void d(String tag, String msg) {
        Log.d(tag, msg);
        keep("D", tag, msg, null);
    }

    void i(String tag, String msg) {
        Log.i(tag, msg);
        keep("I", tag, msg, null);
    }

    void e(String tag, String msg) {
        Log.e(tag, msg);
        keep("E", tag, msg, null);
    }

    void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        keep("E", tag, msg, tr);
    }

    String getString() {
        return lines.toString();
    }
}
