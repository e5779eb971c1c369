package cn.gardario.oraleval.sdk;

/**
 * One running evaluation. Results and errors come back through ICallback on the SDK's threads.
 */
public interface IOralEvalSDK {

    enum Error {
        Network, Server, AudioDevice, Unknown_word, Offline
    }

    /**
     * The offline engine's codes, in the order of its return values (NOERROR is 0).
     */
    enum OfflineSDKPreparationError {
        NOERROR, WRONG_MODEL, WRONG_STATE, WRONG_REFERENCE, WRONG_DATA, OUT_OF_MEMORY, EXPIR, UNKNOWN
    }

    interface ICallback {
        void onStart(IOralEvalSDK sdk, int source);

        void onVolume(IOralEvalSDK sdk, int volume);

        void onStop(IOralEvalSDK sdk, String json, boolean offlineOrOnline, String wavPath, int wavLen);

        void onError(IOralEvalSDK sdk, Error errorType, OfflineSDKPreparationError error);

        void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len);
    }

    void stop();

    String getLog();
}
