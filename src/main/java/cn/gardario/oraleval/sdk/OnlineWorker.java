/*
 * Streams a recorded answer to an evaluation server over a blocking SocketChannel on its own
 * HandlerThread. processAudio posts start (1), stop (4) and audio (5) messages. Start connects,
 * sends a type 1 request with the payload set and schedules message 3, which reads the server's
 * start response and repeats every 260 ms on timeout. Audio is cut into 640-byte PCM frames,
 * encoded and batched into type 17 packets; stop flushes the batch, sends a type 0x10 request and
 * reads the result. Failures go through reportError, which closes the channel, frees the encoder,
 * quits the thread and dispatches code 9.
 */
package cn.gardario.oraleval.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 评测线程
 */
final class OnlineWorker extends Handler {
    private String host;
    private int connectTimeout;
    private SocketChannel channel;
    private OpusEncoder encoder;
    /**
     * Output buffer for one encoded frame; encode writes into it and returns how many of its bytes
     * are valid.
     */
    private byte[] frame;
    /**
     * Write position in audioBuffer, reset to 0 each time the batch is sent.
     */
    private int bufferPos;
    private BackgroundEvalHandler callback;
    private Set<TextPayload> params;
    /**
     * Batch of encoded frames, each stored as a two-byte little-endian length followed by that
     * many frame bytes.
     */
    private byte[] audioBuffer;
    /**
     * PCM bytes encoded since the last send, 640 per frame; at 8320 (13 frames) the batch goes
     * out.
     */
    private int pendingBytes;
    /**
     * Length of the oral text (payload 0x0018), set by openChannel and 5 until then; it scales the
     * read timeouts and the delay before the start response is read.
     */
    private int textLength;
    private HandlerThread thread;
    private volatile boolean running;
    private int port;

    private OnlineWorker(Looper looper) {
        super(looper);
        this.textLength = 5;
        this.running = false;
    }

    public static OnlineWorker create() {
        HandlerThread t = new HandlerThread("OralEvalSDK-onlineThread");
        t.start();
        OnlineWorker handler = new OnlineWorker(t.getLooper());
        handler.thread = t;
        return handler;
    }

    /**
     * Must run before any message is posted: it allocates the frame, encoder and batch buffers the
     * audio path writes into and stores the settings the start message connects with.
     */
    public final void init(BackgroundEvalHandler callback, String host, int port, Set<TextPayload> params, int connectTimeout) {
        this.callback = callback;
        this.host = host;
        this.port = port;
        this.params = params;
        this.connectTimeout = connectTimeout;
        frame = new byte[640];
        encoder = new OpusEncoder();
        this.audioBuffer = new byte[8320];
        this.pendingBytes = 0;
        LogBuffer.instance.i("OralEvalSdk-OnlineBGT", "try online");
    }

    public final void release() {
        thread.quit();
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Events become messages so they run in order on the worker thread; audio carries its byte
     * count in arg1 and its buffer in obj.
     */
    public final void processAudio(int audioMsg, int length, Object buffer) {
        LogBuffer.instance.i("OralEvalSdk-OnlineBGT", "processAudioOnline to process " + audioMsg);
        switch (audioMsg) {
            case 1:
            case 4:
                sendEmptyMessage(audioMsg);
                break;
            case 5:// 录音机返回
                sendMessage(obtainMessage(audioMsg, length, 0, buffer));
                break;
            default:
                LogBuffer.instance.e("OralEvalSdk-OnlineBGT", "unknown message: " + audioMsg);
                break;
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        LogBuffer.instance.i("OralEvalSdk-OnlineBGT", "onlineWorkingHandler to process " + msg.what);
        switch (msg.what) {
            case 1:
                // 第一步
                try {
                    // openChannel is called here for its side effect of setting textLength and the
                    // read timeout from the payloads.
                    channel = openChannel();// 配置了读取超时
                } catch (IOException e) {
                    // Audio messages still queued are dropped before the error is reported, so no
                    // chunk is encoded after the session has ended.
                    if (hasMessages(5)) removeMessages(5);
                    reportError(IOralEvalSDK.Error.Network, e);
                    return;
                }

                if (channel != null) {
                    // connect opens the channel that is used, so this one is closed.
                    try {
                        channel.close();
                    } catch (IOException e) {
                    }
                    // A non-empty host is tried as a custom server only; otherwise connect walks
                    // the address pool.
                    if (!TextUtils.isEmpty(host)) {
                        channel = connect(new OnlineHostAddressPool.HostAndPort(host, port));
                    } else
                        channel = connect(null);
                    if (channel == null) {
                        if (hasMessages(5)) removeMessages(5);
                        reportError(IOralEvalSDK.Error.Network, new RuntimeException("network error"));
                        return;
                    }
                }

                try {
                    RequestPacket pl = new RequestPacket(1, this.params);
                    channel.write(ByteBuffer.wrap(pl.toBytes()));
                } catch (IOException e) {
                    if (hasMessages(5)) removeMessages(5);
                    reportError(IOralEvalSDK.Error.Network, e);
                    return;
                }

                // 第二步
                // 读取Start返回值,文本较长时延迟一秒
                if (textLength < 10) sendEmptyMessage(3);
                else sendEmptyMessageDelayed(3, 1000);
                // Code 11 goes out once the start request is written, before the server has
                // answered.
                this.callback.dispatch(11, 0, null);
                break;
            case 3:
                // handleStartResponse returns false only on a read timeout, so the read is retried
                // every 260 ms; any other outcome ends the polling.
                if (!handleStartResponse()) sendEmptyMessageDelayed(3, 260);
                break;
            case 5: // audio data reached
                handleAudio(msg.arg1, (byte[]) msg.obj);
                break;
            case 4:
                fetchResult();
                break;
            default:
                LogBuffer.instance.e("OralEvalSdk-OnlineBGT", "unknown message:" + msg.what);
                break;
        }
    }

    /**
     * A still-queued message 3 means the start response is unread, so it is read here first and
     * the pending poll removed, leaving the next response on the stream as the result. Then the
     * leftover batch is flushed, a type 0x10 request with the payloads is sent, and the reply's
     * message is dispatched with code 7 and arg 2.
     */
    private void fetchResult() {
        try {
            if (channel != null && hasMessages(3)) {
                LogBuffer.instance.i("OralEvalSdk-OnlineBGT", "to get start result...");
                ResponsePacket rp = new ResponsePacket(Channels.newChannel(channel.socket().getInputStream()));
                if (rp.status != 0) {
                    reportError(IOralEvalSDK.Error.Server, new Exception("server response code to start:" + rp.status));
                    if (hasMessages(5)) removeMessages(5);
                    return;
                }
                LogBuffer.instance.i("OralEvalSdk-OnlineBGT", "server response start with success");
                removeMessages(3);
            }
            if (bufferPos > 0) {
                RequestPacket packet = new RequestPacket(17, new HashSet<TextPayload>(), audioBuffer, 0, bufferPos);
                ByteBuffer packetBytes = ByteBuffer.wrap(packet.toBytes());
                int sent = 0;
                // write may send only part of the buffer, so it repeats until the count reaches
                // the packet size.
                do {
                    sent += channel.write(packetBytes);
                } while (sent < packetBytes.limit());

                LogBuffer.instance.i("OralEvalSdk-OnlineBGT", "sent " + sent + " bytes of audio package");

                bufferPos = 0;
            }
            RequestPacket packet = new RequestPacket(0x10, this.params);
            channel.write(ByteBuffer.wrap(packet.toBytes()));
            ResponsePacket rp;

            String result = "";
            try {
                // 读取超时随文本长度增加
                channel.socket().setSoTimeout(((textLength + 9) * 2000 / 10));
                rp = new ResponsePacket(Channels.newChannel(channel.socket().getInputStream()));
                if (rp.status != 0) {
                    if (hasMessages(5)) removeMessages(5);
                    reportError(IOralEvalSDK.Error.Server, new Exception("server response code:" + rp.status));
                    return;
                }
                result = rp.message;
                try {
                    channel.close();
                } catch (Exception e) {
                }
                // On success the session's resources are released before the result is dispatched;
                // quitting the looper discards messages still queued.
                thread.quit();
                encoder.destroy();
            } catch (Exception e) {
                if (hasMessages(5)) removeMessages(5);
                reportError(IOralEvalSDK.Error.Network, e);
                return;
            }
            // An empty reply message is reported as a server error rather than dispatched.
            if (TextUtils.isEmpty(result)) {
                if (hasMessages(5)) removeMessages(5);
                reportError(IOralEvalSDK.Error.Server, new RuntimeException("empty response"));
                return;
            }
            this.callback.dispatch(7, 2, result);
        } catch (Exception e) {
            if (hasMessages(5)) removeMessages(5);
            reportError(IOralEvalSDK.Error.Network, e);
        }
    }

    /**
     * Returns false only when the read timed out, telling the caller to retry; true covers
     * success, a null channel and every path that reported an error. The session id (payload
     * 0x001C) yields a playback URL sent with code 12; a missing or malformed id only logs, and
     * the status check still runs.
     */
    private boolean handleStartResponse() {
        boolean done = true;
        if (channel == null) return done;
        try {
            // Read through the socket's stream, so that SO_TIMEOUT applies.
            ResponsePacket response = new ResponsePacket(Channels.newChannel(channel.socket().getInputStream()));
            try {
                String sessionID = "";
                for (TextPayload tp : response.payloads) {
                    if (0x001C == tp.code) {
                        sessionID = tp.text;
                        LogBuffer.instance.i("OralEvalSdk-OnlineBGT", "session: " + sessionID);
                        break;
                    }
                }
                // The three colon-separated parts go into the path in reverse order, so an id
                // a:b:c yields c/b/a; fewer than three parts throw and are caught below.
                String[] sessionParts = sessionID.split(":");
                String url = "http://audio.example:9088/WebAudio-1.0-SNAPSHOT/audio/play/" + sessionParts[2] + "/" + sessionParts[1] + "/" + sessionParts[0];
                LogBuffer.instance.i("OralEvalSdk-OnlineBGT", "url = " + url);
                this.callback.dispatch(12, 0, url);
            } catch (Exception e) {
                LogBuffer.instance.e("OralEvalSdk-OnlineBGT", "can not get playback url", e);
            }

            if (response.status != 0) {
                // Status 0xE006 becomes the Unknown_word error, any other non-zero status a server
                // error.
                if (response.status == 0xE006)
                    reportError(IOralEvalSDK.Error.Unknown_word, new Exception("server response code:" + response.status));
                else
                    reportError(IOralEvalSDK.Error.Server, new Exception("server response code:" + response.status));
            } else LogBuffer.instance.i("OralEvalSdk-OnlineBGT", "Start Success");
        } catch (SocketTimeoutException e) {
            done = false;
        } catch (IOException e) {
            reportError(IOralEvalSDK.Error.Network, e);
        } catch (RuntimeException e) {
            LogBuffer.instance.e("OralEvalSdk-OnlineBGT", "error on start response, may be server hijack");
            reportError(IOralEvalSDK.Error.Network, new Exception("error on start response, may be server hijack"));
        }
        return done;
    }

    /**
     * Encodes one 640-byte PCM frame into the batch, storing the encoded size low byte first: 300
     * bytes are stored as 0x2C then 0x01.
     */
    private void encodeFrame(byte[] audio) {
        pendingBytes += 640;
        int frameSize = encoder.encode(audio, frame);

        audioBuffer[bufferPos++] = (byte) frameSize;// 第一个字节表示有效帧数据的长度
        audioBuffer[bufferPos++] = (byte) (frameSize >> 8);
        System.arraycopy(frame, 0, audioBuffer, bufferPos, frameSize);
        bufferPos += frameSize;

        // After 13 frames (13 × 640 = 8320 PCM bytes) the batch is sent as a type 17 packet with
        // no text payloads.
        if (pendingBytes >= 8320) {
            int sent = 0;
            try {
                RequestPacket packet = new RequestPacket(17, new HashSet<TextPayload>(), audioBuffer, 0, bufferPos);
                ByteBuffer packetBytes = ByteBuffer.wrap(packet.toBytes());
                do {
                    sent += channel.write(packetBytes);
                } while (sent < packetBytes.limit());
            } catch (ClosedChannelException e) {
                // A closed channel ends the session with a network error and returns without
                // clearing the buffer.
                LogBuffer.instance.e("OralEvalSdk-OnlineBGT", "NIO ERROR:ClosedChannelException");
                if (hasMessages(5)) removeMessages(5);
                reportError(IOralEvalSDK.Error.Network, e);
                return;
            } catch (IOException e) {
                // Other I/O errors only log; the batch is still cleared below, so its frames are
                // dropped and streaming continues.
                LogBuffer.instance.e("OralEvalSdk-OnlineBGT", "sending audio", e);
            }

            bufferPos = 0;
            pendingBytes = 0;
            LogBuffer.instance.i("OralEvalSdk-OnlineBGT" , "sent " + sent + " bytes of audio package");
        }
    }

    /**
     * Encodes the final, possibly short frame into the batch after zeroing the output buffer, then
     * posts message 4 so fetchResult flushes it and asks for the result.
     */
    private void encodeLastFrame(byte[] audio) {
        LogBuffer.instance.e("OralEvalSdk-OnlineBGT", "AudioRecord.read returns less than required");
        // 将剩余的pcm数据用来编码
        byte[] silence = new byte[640];
        System.arraycopy(silence, 0, frame, 0, 640);
        int frameSize = encoder.encode(audio, frame);

        audioBuffer[bufferPos++] = (byte) frameSize;
        audioBuffer[bufferPos++] = (byte) (frameSize >> 8);
        System.arraycopy(frame, 0, audioBuffer, bufferPos, frameSize);
        bufferPos += frameSize;

        sendEmptyMessage(4);
    }

    /**
     * A full 8320-byte read becomes 13 frames. Other reads over 640 bytes become full frames plus
     * a zero-padded last frame. Reads of 640 bytes or fewer go straight to encodeLastFrame, and
     * negative lengths mean the recorder failed.
     */
    private void handleAudio(int length, byte[] audio) {
        if (length < 0) {
            if (hasMessages(5)) removeMessages(5);
            reportError(IOralEvalSDK.Error.AudioDevice, new Exception("reading audio record failed"));
        } else {
            byte[] pcmFrame = new byte[640];
            if (length == 8320) {
                for (int i = 0; i < 13; i++) {
                    System.arraycopy(audio, i *  640, pcmFrame, 0, 640);
                    encodeFrame(pcmFrame);
                }
            } else if (length > 640) {
                // 处理最后剩余的音频数据
                int n = length / 640;
                // For a short read, n full frames are encoded and the rest, length - n × 640 (0 to
                // 639 bytes), goes into the last frame. For example, 2000 bytes give 3 frames and
                // 80 bytes.
                int i = 0;
                for (i = 0; i < n; i++) {
                    System.arraycopy(audio, i * 640, pcmFrame, 0, 640);
                    encodeFrame(pcmFrame);
                }
                // The rest is padded with zeros, not with the previous frame's samples.
                pcmFrame = new byte[640];
                System.arraycopy(audio, i * 640, pcmFrame, 0, length - i * 640);
                encodeLastFrame(pcmFrame);
            } else {
                // 处理最后剩余的音频数据
                encodeLastFrame(audio);
            }
        }
    }

    /**
     * A null channel makes close throw, which the catch absorbs; afterwards the encoder is freed,
     * the looper quit so queued messages are dropped, and code 9 with arg 2 and the error is
     * dispatched.
     */
    private void reportError(IOralEvalSDK.Error err, Exception e) {
        LogBuffer.instance.e("OralEvalSdk-OnlineBGT", "error", e);
        try {
            channel.close();
        } catch (Exception ex) {
        }
        encoder.destroy();
        thread.quit();
        callback.dispatch(9, 2, err);
    }

    /**
     * Opens an unconnected channel with read timeout (textLength + 19) × 1000 / 10 ms: 5
     * characters give 2400 ms, 31 give 5000 ms.
     */
    private SocketChannel openChannel() throws IOException {
        SocketChannel channel = SocketChannel.open();
        for (TextPayload p : params)
            if (p.code == 0x0018) {
                textLength = p.text.length();
            }
        channel.socket().setSoTimeout((textLength + 19) * 1000 / 10);
        return channel;
    }

    /**
     * Returns a connected channel or null. A custom server gets one attempt. Otherwise each
     * failure moves to the next pool address, and when the pool runs out it is reset and null
     * returned.
     */
    private SocketChannel connect(OnlineHostAddressPool.HostAndPort customServer) {
        OnlineHostAddressPool.HostAndPort server;
        if (customServer != null) {
            server = customServer;
            LogBuffer.instance.i("OralEvalSdk-OnlineBGT", "use CUSTOM server " + server);
        } else {
            server = OnlineHostAddressPool.current();
            LogBuffer.instance.i("OralEvalSdk-OnlineBGT", "use POOL server " + server);
        }
        SocketChannel channel = null;
        while (true) {
            try {
                channel = openChannel();
                // The map is concurrent so the resolver thread's put is visible to the polling
                // loop; if the wait gives up, that thread is left to finish on its own.
                final ConcurrentHashMap<String, InetSocketAddress> map = new ConcurrentHashMap<String, InetSocketAddress>(1);
                final String host = server.host;
                final int port = server.port;
                // 在单独线程中解析主机名，最多等待1秒
                new Thread(new Runnable() { @Override public final void run() { try { map.put(host, new InetSocketAddress(host, port)); } catch (Exception e){} } }).start();
                int count = 100;
                while (count > 0) {
                    if (map.size()>0)break;
                    try {
                        Thread.sleep(10);
                    } catch (Exception
                            e) {
                    }
                    count--;
                }
                if (map.size()==0)
                    throw new UnknownHostException("unknown host since timeout 1000ms:" + host);
                // A negative connect timeout becomes 1000 ms; other values go to Socket.connect
                // unchanged, where 0 means no limit.
                channel.socket().connect(map.get(host), connectTimeout < 0 ? 1000 : connectTimeout);
                break;
            } catch (IOException e) {
                // The failed channel is closed, and the next attempt opens a fresh one through
                // openChannel.
                try {
                    channel.close();
                } catch (Exception ex) {
                }
                if (customServer != null) {
                    LogBuffer.instance.e("OralEvalSdk-OnlineBGT", "connect to CUSTOM server " + server + " failed");
                    channel = null;
                    break;
                } else if (OnlineHostAddressPool.moveToNext()) {
                    LogBuffer.instance.e("OralEvalSdk-OnlineBGT", "connect to one POOL server " + server + " failed, to try " + OnlineHostAddressPool.current());
                    server = OnlineHostAddressPool.current();
                } else {
                    LogBuffer.instance.e("OralEvalSdk-OnlineBGT", "connect to POOL servers " + server + " failed");
                    channel = null;
                    OnlineHostAddressPool.reset();
                    break;
                }
            }
        }
        return channel;
    }
}
