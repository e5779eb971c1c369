/*
 * Runs an evaluation session through the local oralEdu engine on its own HandlerThread. create
 * starts the thread and binds the handler to its looper, and init must store the callback and
 * payload set before any message arrives. processAudio posts start (1), stop (4) or audio (5)
 * messages, and handleMessage runs them one at a time on that thread. Those messages map to
 * oralEdu.start, recognize and stop. Their return codes pass through oralEdu.getError, and
 * anything other than NOERROR ends the session through reportError.
 */
package cn.gardario.oraleval.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.gardario.oralEdu;

import java.util.Set;

/**
 * For offline
 */
final class OfflineWorker extends Handler {

    private String serviceType;
    private BackgroundEvalHandler callback;
    private HandlerThread thread;
    /**
     * Kept from init so the start message can look up the oral text payload (code 0x0018) when it
     * runs.
     */
    private Set<TextPayload> params;
    private volatile boolean running;

    private OfflineWorker(Looper looper) {
        super(looper);
        serviceType = "";
        running = false;
    }

    /**
     * The thread is started before getLooper is called, since getLooper waits for the running
     * thread's looper; binding to it makes handleMessage run on that thread.
     */
    public static OfflineWorker create() {
        HandlerThread t = new HandlerThread("OralEvalSDK-offlineThread");
        t.start();
        OfflineWorker handler = new OfflineWorker(t.getLooper());
        handler.thread = t;
        return handler;
    }

    /**
     * serviceType comes from payload code 0x0019 and stays "" when no such payload is present.
     * offlineAllowed is only logged.
     */
    public final void init(BackgroundEvalHandler callback, Set<TextPayload> params, boolean offlineAllowed) {
        this.callback = callback;
        this.params = params;
        for (TextPayload tp : params) {
            if (tp.code == 0x0019) {
                serviceType = tp.text;
                break;
            }
        }

        LogBuffer.instance.i("OralEvalSdk-OfflineBGT", "init serviceType = " + serviceType);
        LogBuffer.instance.i("OralEvalSdk-OfflineBGT", "allow offline?" + offlineAllowed);
    }

    /**
     * Quits the looper and waits for the thread to end; an interrupt ends the wait early and is
     * ignored.
     */
    public final void release() {
        thread.quit();
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * The work is moved onto the worker thread as a message. Audio keeps its byte count in arg1
     * and its buffer in obj, which handleMessage reads back.
     */
    public final void processAudio(int audioMsg, int length, Object buffer) {
        LogBuffer.instance.i("OralEvalSdk-OfflineBGT", "processAudioOffline to process " + audioMsg);
        switch (audioMsg) {
            case 1:
            case 4:
                sendEmptyMessage(audioMsg);
                break;
            case 5:// 录音机返回
                sendMessage(obtainMessage(audioMsg, length, 0, buffer));
                break;
            default:
                LogBuffer.instance.e("OralEvalSdk-OfflineBGT", "unknown message: " + audioMsg);
                break;
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        LogBuffer.instance.i("OralEvalSdk-OfflineBGT", "offlineWorkingHandler to process " + msg.what);
        switch (msg.what) {
            case 1:// Start
                LogBuffer.instance.i("OralEvalSdk-OfflineBGT", "startInternal() serviceType = " + serviceType);
                IOralEvalSDK.OfflineSDKPreparationError err = oralEdu.getError(oralEdu.start(serviceType, findOralText(params, 0x0018).text, OralEvalSDKFactory.offlineConfig));
                // On a start failure, queued audio messages are removed so no chunk reaches the
                // engine after the error; on success code 11 is dispatched.
                if (err != IOralEvalSDK.OfflineSDKPreparationError.NOERROR) {
                    reportError(null, err, new RuntimeException("for stack"));
                    removeMessages(5);
                } else {
                    this.callback.dispatch(11, 0, null);
                }
                break;
            case 4:
                // stop
                LogBuffer.instance.i("OralEvalSdk-OfflineBGT", "stopInternal()");
                // Only a NOERROR stop leads to getResult, whose JSON is dispatched with code 7 and
                // arg 1.
                err = oralEdu.getError(oralEdu.stop());
                if (err != IOralEvalSDK.OfflineSDKPreparationError.NOERROR) {
                    LogBuffer.instance.i("OralEvalSdk-OfflineBGT", "error: for stack");
                    reportError(null, err, new RuntimeException("for stack"));
                } else {
                    String json = oralEdu.getResult();
                    this.callback.dispatch(7, 1, json);
                }
                break;
            case 5:
                handleAudio(msg.arg1, (byte[]) msg.obj);
                break;
            default:
                LogBuffer.instance.e("OralEvalSdk-OfflineBGT", "unknown message:" + msg.what);
                break;
        }
    }

    /**
     * A negative length means the recorder read failed. Exactly 8320 bytes is a full chunk for
     * recognize. Any other positive length is recognized as the final chunk and followed by a
     * stop, and 0 is only logged.
     */
    private void handleAudio(int length, byte[] audio) {
        if (length < 0) {
            reportError(IOralEvalSDK.Error.AudioDevice, null, new Exception("reading audio record failed"));
            removeMessages(5);
        } else {
            // start sending audio data to offline
            if (length == 8320) {
                //ok
                IOralEvalSDK.OfflineSDKPreparationError err = oralEdu.getError(oralEdu.recognize(audio, 8320));
                if (err != IOralEvalSDK.OfflineSDKPreparationError.NOERROR) {
                    reportError(null, err, new RuntimeException("for stack"));
                    return;
                }
                if (length >= 8320) {
                    LogBuffer.instance.i("OralEvalSdk-OfflineBGT", "sent " + length + " bytes of audio package");
                }
            } else {
                LogBuffer.instance.e("OralEvalSdk-OfflineBGT", "AudioRecord.read returns less than required");
                if (length > 0) {
                    IOralEvalSDK.OfflineSDKPreparationError err = oralEdu.getError(oralEdu.recognize(audio, length));
                    if (err != IOralEvalSDK.OfflineSDKPreparationError.NOERROR) {
                        reportError(null, err, new RuntimeException("for stack"));
                    } else {
                        // A short read marks the end of recording, so the worker posts its own
                        // stop message.
                        sendEmptyMessage(4);
                    }
                } else {
                    // 不可能执行
                    LogBuffer.instance.e("OralEvalSdk-OfflineBGT", "Should not run here because AudioRecord.read() is blocking for waiting enough audio data");
                }
            }
        }
    }

    /**
     * Quitting the looper drops queued messages so nothing more runs here; code 9 is then
     * dispatched with arg 1 and the offline error.
     */
    private void reportError(IOralEvalSDK.Error err, IOralEvalSDK.OfflineSDKPreparationError offlineError, Exception e) {
        LogBuffer.instance.e("OralEvalSdk-OfflineBGT", "error", e);
        thread.quit();
        if (err == null && offlineError != null) {
            err = IOralEvalSDK.Error.Offline;
        }
        callback.dispatch(9, 1, offlineError);
    }

    /**
     * Linear search returning the first payload with the given code, or null when none matches.
     */
    private static TextPayload findOralText(Set<TextPayload> set, int payloadCodeType) {
        TextPayload oralText = null;
        for (TextPayload tp : set) {
            if (tp.code == payloadCodeType) {
                oralText = tp;
                break;
            }
        }
        return oralText;
    }
}
