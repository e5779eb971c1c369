/*
 * Sets up one evaluation session and hands it to a BackgroundEvalHandler. start gathers device
 * details once per process and builds the session with the static server host and port.
 * startSession packs the configuration into coded text payloads, gives them to the engine and
 * posts message 1 so connecting and starting happen off the caller's thread. stop posts message 4
 * the same way, and getLog returns the buffered log.
 */
package cn.gardario.oraleval.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

final class OralEvalSession implements IOralEvalSDK {
    private BackgroundEvalHandler engine;
    private OralEvalSDKFactory.StartConfig config;
    private String sessionId;
    private IOralEvalSDK.ICallback listener;
    public static String serverHost = null;     // 默认全线上的服务器，如果不为null则指定使用此服务器
    public static int serverPort = 0;
    /**
     * Built by start from the Wi-Fi MAC address with a MAC- prefix; it also stands in as the user
     * id when the config has none.
     */
    private static String devUUID;
    private static String devInfo;
    private String host;
    private int port;
    private String appKey;
    /**
     * Service type defaults to "A". A null text or listener is rejected before any work starts;
     * an empty text (record-only) is accepted.
     */
    private OralEvalSession(String host, int port, String appKey, OralEvalSDKFactory.StartConfig config, IOralEvalSDK.ICallback listener) throws IllegalArgumentException {
        this.host = host;
        this.port = port;
        this.appKey = appKey;
        if (TextUtils.isEmpty(config.getServiceType()))config.setServiceType("A");
        if (config.getOralText() == null) throw new IllegalArgumentException("text can not be null");
        if (listener == null) throw new IllegalArgumentException("ICallback can not be null");
        this.config = config;
        this.listener = listener;
        // A new random UUID for each session, sent as payload 0x1C.
        this.sessionId = UUID.randomUUID().toString();
    }

    public static OralEvalSession start(Context context, OralEvalSDKFactory.StartConfig config, ICallback listener) {
        LogBuffer.setBuffering(config.isBufferLog());
        // devInfo doubles as the flag that device details were gathered, so they are computed only
        // on the first start in the process.
        if (OralEvalSession.devInfo == null) {
            String mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            OralEvalSession.devUUID = "MAC-" +mac;

            OralEvalSession.devInfo = "Android " + Build.BRAND + " " + Build.MODEL + Build.VERSION.SDK + " " + context.getPackageName() + " ";

            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                // The app's version name is appended after a space; if the package lookup fails,
                // devInfo keeps the text built above.
                OralEvalSession.devInfo += " " + info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogBuffer.instance.e("OralEvalSDK", "SHOULD NOT SHOWN because we are looking for current package information", e);
            }
        }
        OralEvalSession session = new OralEvalSession(OralEvalSession.serverHost, OralEvalSession.serverPort, "YOUR_APP_KEY", config, listener);
        session.startSession();
        return session;
    }

    private void startSession() {
        this.engine = BackgroundEvalHandler.create();
        Set<TextPayload> params = new HashSet<TextPayload>(10);
        TextPayload tpAudioType = new TextPayload(0x02, "opus");
        params.add(tpAudioType);
        TextPayload tpDevInfo = new TextPayload(0x13, devInfo);
        params.add(tpDevInfo);
        TextPayload tpImei = new TextPayload(0x12, devUUID);
        params.add(tpImei);
        // Without a configured uid the device id is sent instead, so payload 0x0C is always
        // present.
        if (this.config.getUid() != null) {
            TextPayload tpUid = new TextPayload(0x0C, this.config.getUid());
            params.add(tpUid);
        } else {
            TextPayload tpUid = new TextPayload(0x0C, devUUID);
            params.add(tpUid);
        }
        TextPayload tpUserType = new TextPayload(0x1D, "1");
        params.add(tpUserType);
        TextPayload tpTxt = new TextPayload(0x18, this.config.getOralText());
        params.add(tpTxt);
        TextPayload tpServiceType = new TextPayload(0x19, this.config.getServiceType());
        params.add(tpServiceType);
        TextPayload tpSessionID = new TextPayload(0x1C, this.sessionId);
        params.add(tpSessionID);
        // Each payload is logged as its code in hex and its text, for example 18 followed by the
        // oral text.
        for (TextPayload tp : params)
            LogBuffer.instance.i("OralEvalSDK", String.format("%x:%s", tp.code, tp.text));
        // appKey 在打印日志之后加入
        params.add(new TextPayload(0x0D, this.appKey));
        // The engine receives this session, the payloads, the audio source, the fallback, audio
        // format and VAD settings before message 1 is posted to trigger the work.
        engine.start(this, host, port, config.getAudioStream(), params, config.getConnectTimeout(), config.is_useOfflineWhenFailedToConnectToServer(), config.isMp3Audio(), config.isVadEnable(), config.getVadBeforeMs(), config.getVadAfterMs(), this.listener);
        //异步启动开始评测的过程（含网络链接等...)
        engine.sendEmptyMessage(1);
    }

    @Override
    public final void stop() {
        // 程序会立马回到主线程继续执行
        engine.sendEmptyMessage(4);
    }

    @Override
    public final String getLog() {
        return LogBuffer.instance.getString();
    }
}
