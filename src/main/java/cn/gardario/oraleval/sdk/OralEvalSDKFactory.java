/*
 * Holds the static setup that evaluation sessions use and hands each start to OralEvalSession.
 * initOfflineSDK records the offline engine's folder only when it can use it. initServerAndPort
 * writes straight into OralEvalSession's static fields. StartConfig carries the options for one
 * session; apart from the text given to its constructor, each field keeps its Java default (null,
 * false or 0) unless a setter changes it.
 */
package cn.gardario.oraleval.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

/**
 * Entry point of the evaluation SDK: prepares the offline engine, sets the server and starts
 * sessions.
 */
public final class OralEvalSDKFactory {
    private static final String TAG = "OralEvalSDKFactory";
    /** The offline engine's folder, handed to the engine on every start. Null until prepared. */
    static String offlineConfig = null;

    private OralEvalSDKFactory() {
    }

    /**
     * Prepares the offline engine in dir. WRONG_MODEL when the folder cannot be made or written.
     */
    public static IOralEvalSDK.OfflineSDKPreparationError initOfflineSDK(Context context, String dir) {
        // The engine works in an oraleval subfolder of dir, so dir /sdcard/app gives
        // /sdcard/app/oraleval.
        File folder = new File(dir, "oraleval");
        // Because && binds tighter than ||, this reads as (not a folder and mkdirs failed) or not
        // writable. A folder that already exists skips mkdirs but must still be writable.
        if (!folder.isDirectory() && !folder.mkdirs() || !folder.canWrite()) {
            Log.e(TAG, "offline engine folder unusable: " + folder);
            return IOralEvalSDK.OfflineSDKPreparationError.WRONG_MODEL;
        }
        // Set only on success, so a failed call leaves any earlier folder in place.
        offlineConfig = folder.getAbsolutePath();
        Log.d(TAG, "offline engine in " + offlineConfig);
        return IOralEvalSDK.OfflineSDKPreparationError.NOERROR;
    }

    /** A null host leaves the choice to the default servers. */
    public static void initServerAndPort(String host, int port) {
        // Both values are stored as given, with no check, and the port is stored even when host is
        // null.
        OralEvalSession.serverHost = host;
        OralEvalSession.serverPort = port;
    }

    /**
     * The context, config and callback go unchanged to OralEvalSession, which builds the running
     * session.
     */
    public static IOralEvalSDK start(Context context, StartConfig config, IOralEvalSDK.ICallback callback) {
        return OralEvalSession.start(context, config, callback);
    }

    public static final class StartConfig {
        private final String oralText;
        private String serviceType;
        private String uid;
        private boolean bufferLog;
        private boolean useOfflineWhenFailedToConnectToServer;
        private int connectTimeout;
        private boolean vadEnable;
        private int vadBeforeMs;
        private int vadAfterMs;
        private boolean mp3Audio;
        /**
         * Boxed, so it stays null until setScoreAdjuest is called.
         */
        private Float scoreAdjuest;
        private InputStream audioStream;

        /**
         * The text is stored as given; nothing here rejects null or empty text.
         */
        public StartConfig(String text) {
            this.oralText = text;
        }

        public String getOralText() {
            return oralText;
        }

        public String getServiceType() {
            return serviceType;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        public String getUid() {
            return uid;
        }

        public boolean isBufferLog() {
            return bufferLog;
        }

        public boolean is_useOfflineWhenFailedToConnectToServer() {
            return useOfflineWhenFailedToConnectToServer;
        }

        public void set_useOfflineWhenFailedToConnectToServer(boolean use) {
            this.useOfflineWhenFailedToConnectToServer = use;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public boolean isVadEnable() {
            return vadEnable;
        }

        public void setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
        }

        public int getVadBeforeMs() {
            return vadBeforeMs;
        }

        public void setVadBeforeMs(int vadBeforeMs) {
            this.vadBeforeMs = vadBeforeMs;
        }

        public int getVadAfterMs() {
            return vadAfterMs;
        }

        public void setVadAfterMs(int vadAfterMs) {
            this.vadAfterMs = vadAfterMs;
        }

        public boolean isMp3Audio() {
            return mp3Audio;
        }

        public void setMp3Audio(boolean mp3Audio) {
            this.mp3Audio = mp3Audio;
        }

        public void setScoreAdjuest(Float scoreAdjuest) {
            this.scoreAdjuest = scoreAdjuest;
        }

        public InputStream getAudioStream() {
            return audioStream;
        }

        public void setAudioStream(InputStream audioStream) {
            this.audioStream = audioStream;
        }
    }
}
