/*
 * Runs one oral evaluation on its own looper thread: 16 kHz mono 16-bit audio from the microphone
 * or a supplied stream is read in chunks and handed to an online worker and, when allowed, an
 * offline one, while audio, volume, start, result and error go to the callback. start must store
 * the settings before dispatch posts what=1; message 6 then reads a chunk every 260 ms until
 * what=4, stream end or the VAD stops it. Results arrive through dispatch as 7 and errors as 9,
 * arg1 1 marking the offline side and 2 the online side, and every final path quits the thread.
 */
package cn.gardario.oraleval.sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import net.sourceforge.lame.Lame;

final class BackgroundEvalHandler extends Handler
{
	/**
	 * Both flags are set only when message 9 reports that side's failure, not on success.
	 */
	private boolean offlineDone = false;
	private boolean onlineDone = false;
	private boolean useMp3 = false;
	private String offlineResult;
	private String onlineResult;
	private OralEvalSession session;
	private IOralEvalSDK.ICallback callback;
	private IOralEvalSDK.OfflineSDKPreparationError offlinePrepError;
	private IOralEvalSDK.Error onlineError;
	private String host;
	private int vadBeforeMs;
	private int vadAfterMs;
	/**
	 * Counts down all-zero microphone reads before any non-zero one; -1 turns the check off once
	 * real sound is seen.
	 */
	private int silentFrames = 5;
	/**
	 * Stays 0 until the VAD ends recording, then holds the VAD's return of 1 or 2; passed to
	 * onStop.
	 */
	private int vadResult;
	private long volumeSum = 0L;
	private OpusEncoder.VAD vad;
	private int port;
	private int connectTimeout;
	private Set<TextPayload> params;
	private HandlerThread thread;
	private OnlineWorker onlineWorker;
	private OfflineWorker offlineWorker;
	private boolean offlineAllowed;
	private InputStream audioStream;
	/**
	 * Keeps onStart to a single call however often 11 is dispatched.
	 */
	private boolean started;
	private AudioRecord recorder;
	private String playbackUrl;

	private BackgroundEvalHandler(Looper looper) {
		super(looper);
	}

	public static BackgroundEvalHandler create() {
		HandlerThread handlerThread = new HandlerThread("OralEvalSDK-bgThread");
		handlerThread.start();
		BackgroundEvalHandler handler = new BackgroundEvalHandler(handlerThread.getLooper());
		handler.thread = handlerThread;
		return handler;
	}

	public final void start(OralEvalSession session, String host, int port, InputStream stream, Set<TextPayload> params,
			int connectTimeout, boolean offline, boolean mp3, boolean vadEnable,
			int vadBeforeMs, int vadAfterMs, IOralEvalSDK.ICallback cb) {
		this.session = session;
		this.host = host;
		this.useMp3 = mp3;
		this.port = port;
		this.audioStream = stream;
		this.params = params;
		this.connectTimeout = connectTimeout;
		this.callback = cb;
		this.offlineAllowed = offline;
		this.vadBeforeMs = vadBeforeMs;
		this.vadAfterMs = vadAfterMs;
		if (vadEnable) {
			try {
				// If VAD setup fails the exception is only printed and vad stays null, so
				// recording runs without voice detection.
				this.vad = new OpusEncoder.VAD(this.vadBeforeMs, this.vadAfterMs);
			} catch (OpusEncoder.VADInitFailException e) {
				e.printStackTrace();
			}
		}
		LogBuffer.instance.d("OralEvalSdk-BGT",
				"to use  " + (this.useMp3 ? "mp3" : "pcm") + " local audio output");
		// The encoder is fixed at 16000 Hz mono. If it fails to start, PCM is used instead.
		if ((this.useMp3)
				&& (Lame.initializeEncoder(16000, 1) != 0)) {
			LogBuffer.instance.e("OralEvalSdk-BGT", "can not initialize mp3 encoder. give up, use pcm instead");
			this.useMp3 = false;
		}
		LogBuffer.instance.i("OralEvalSdk-BGT", "allow offline?" + this.offlineAllowed);
	}

	public final void dispatch(int what, int arg1, Object obj) {
		// 1 and 4 are queued for the handler thread and 7 and 9 are queued with their arg1 and
		// obj, while 11 and 12 run on the caller's thread.
		switch (what)
		{
		case 1:
		case 4:
			sendEmptyMessage(what);
			break;
		case 11:
			if (this.started) break;
			// -1 goes to onStart when there is no recorder, as with stream input, or when the
			// lookup fails.
			int audioSessionId = -1;
			if ((recorder != null)
					&& (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
				try {
					// looked up by reflection for older SDK levels
					audioSessionId = (Integer) recorder.getClass()
							.getDeclaredMethod("getAudioSessionId")
							.invoke(recorder);
				} catch (Exception e) {
					LogBuffer.instance.e("OralEvalSdk-BGT", "getting audio session id", e);
				}
			}
			this.callback.onStart(this.session, audioSessionId);
			this.started = true;
			break;
		case 7:
		case 9:
			sendMessage(obtainMessage(what, arg1, 0, obj));
			break;
		case 12:
			this.playbackUrl = ((String)obj);
			break;
		default :
			LogBuffer.instance.e("OralEvalSdk-BGT", "unknown message: " + what);
		}
	}

	@Override
	public final void handleMessage(Message msg)
	{
		LogBuffer.instance.i("OralEvalSdk-BGT", "to process " + msg.what);
		switch (msg.what)
		{
		case 1:
			// Workers are created only if recording starts; on failure reportError has already
			// ended the session.
			if (startRecording()) {
				if (this.offlineAllowed) {
					this.offlineWorker = OfflineWorker.create();
					this.offlineWorker.init(this, this.params, this.offlineAllowed);
					this.offlineWorker.processAudio(1, 0,
							null);
				}
				this.onlineWorker = OnlineWorker.create();
				this.onlineWorker.init(this, this.host, this.port,
						this.params, this.connectTimeout);
				this.onlineWorker.processAudio(1, 0, null);
			}
			break;
		case 6:
			// Rescheduled before reading so the 260 ms tick keeps going; removing message 6 or
			// quitting the thread is what ends it.
			sendEmptyMessageDelayed(6, 260L);
			readAudio();
			break;
		case 4:
			// Pending reads are cancelled first so no further chunk reaches the workers after they
			// are told to stop.
			removeMessages(6);
			if (this.offlineAllowed)
				this.offlineWorker.processAudio(4, 0, null);
			this.onlineWorker
					.processAudio(4, 0, null);
			stopRecording();
			break;
		case 7:
			if (msg.arg1 == 1)
				this.offlineResult = ((String)msg.obj);
			else if (msg.arg1 == 2)
				this.onlineResult = ((String)msg.obj);
			boolean offline = msg.arg1 == 1;
			String result = (String)msg.obj;
			if (offline) {
				// wait for the online result unless the online evaluation already failed
				if (this.onlineDone)
					sendEmptyMessage(8);
				else
					sendEmptyMessageDelayed(8, 1000L);
			} else {
				// An online result wins outright: queued results and the pending offline timeout
				// are dropped before onStop.
				removeMessages(7);
				if (hasMessages(8))
					removeMessages(8);
				flushMp3();
				release();
				LogBuffer.instance.i("OralEvalSdk-BGT", "online result:" + this.playbackUrl + ":" + this.vadResult);
				LogBuffer.instance.i("OralEvalSdk-BGT", result);
				this.callback.onStop(this.session, result, false,
						this.playbackUrl, this.vadResult);
			}
			break;
		case 8:
			flushMp3();
			// Uses the stored online result when it is non-empty, otherwise delivers the offline
			// result with the offline flag set to true.
			if (TextUtils.isEmpty(this.onlineResult)) {
				LogBuffer.instance.i("OralEvalSdk-BGT", "offline result:" + this.vadResult);
				LogBuffer.instance.i("OralEvalSdk-BGT", this.offlineResult);
				this.callback.onStop(this.session, this.offlineResult, true,
						this.playbackUrl, this.vadResult);
			} else {
				LogBuffer.instance.i("OralEvalSdk-BGT",
						"online result:" + this.playbackUrl + ":" + this.vadResult);
				LogBuffer.instance.i("OralEvalSdk-BGT", this.onlineResult);
				this.callback.onStop(this.session,
						this.onlineResult, false, this.playbackUrl,
						this.vadResult);
			}
			release();
			break;
		case 9:
			if (msg.arg1 == 1) {
				this.offlinePrepError = ((IOralEvalSDK.OfflineSDKPreparationError)msg.obj);
				this.offlineDone = true;
			} else if (msg.arg1 == 2) {
				this.onlineError = ((IOralEvalSDK.Error)msg.obj);
				this.onlineDone = true;
			}
			// Goes on only once the online side has failed and the offline side has also failed or
			// is not allowed; with offline allowed, an online error alone waits here for the
			// offline outcome.
			if (((this.offlineAllowed) || (!this.onlineDone))
					&& (!this.offlineDone || !this.onlineDone)) {
				break;
			}
			flushMp3();
			if (this.onlineError != null)
				LogBuffer.instance.e("OralEvalSdk-BGT", this.onlineError.toString());
			if (this.offlinePrepError != null)
				LogBuffer.instance.e("OralEvalSdk-BGT", this.offlinePrepError.toString());
			// Both errors go out together; the offline one is null when that side did not fail or
			// was not allowed.
			this.callback.onError(this.session,
					this.onlineError, this.offlinePrepError);
			stopRecording();
			release();
			break;
		default:
			LogBuffer.instance.e("OralEvalSdk-BGT", "unknown message:" + msg.what);
		}
	}

	private void flushMp3() {
		if (this.useMp3) {
			// Cleared first so later calls do nothing and the encoder is flushed and closed only
			// once.
			this.useMp3 = false;
			byte[] buf = new byte[10240];
			int written = Lame.flushEncoder(buf, 10240);
			if (written < 0)
				LogBuffer.instance.e("OralEvalSdk-BGT",
						"flush mp3 encoder error:" + written);
			else
				this.callback.onAudioData(this.session, buf, 0,
						written);
			Lame.closeEncoder();
		}
	}

	private void release()
	{
		// Quitting the looper stops message handling after the current message, so queued ticks
		// and timeouts are dropped.
		this.thread.quit();
		if ((this.offlineAllowed) && (this.offlineWorker != null))
			this.offlineWorker.release();
		if (this.onlineWorker != null) {
			this.onlineWorker.release();
		}
	}

	private void readAudio()
	{
		// 8320 bytes is 4160 16-bit samples, 260 ms at 16000 Hz, matching the tick delay and the
		// 13 blocks of 640 bytes that computeVolume reads.
		int size = 8320;
		byte[] buf = new byte[size];
		byte[] opusbuf = new byte[size];
		byte[] mp3 = new byte[10240];
		int len = 0;

		if (this.audioStream == null) {
			if (this.recorder == null) {
				LogBuffer.instance.i("OralEvalSdk-BGT", "ytangytang");
				return;
			}
			int read = 0;
			// AudioRecord.read may return fewer bytes than asked, so reading repeats until the
			// whole chunk is filled.
			while (len < size)
			{
				read = this.recorder.read(buf, len, size - len);
				LogBuffer.instance.i("OralEvalSdk-BGT", "ytang read = " + read);
				if (read < 0) {
					reportError(
							IOralEvalSDK.Error.AudioDevice,
							new Exception("reading audio record failed"));
					return;
				}

				// fail if the first reads deliver nothing but zeros
				if (this.silentFrames > 0) {
					boolean noise = false;
					for (int i = len; i < len + read; ++i) {
						if (buf[i] != 0) {
							noise = true;
							break;
						}
					}
					// A read counts as silent when every byte it delivered is zero; the fifth such
					// read before any sound reports a device error.
					if (!noise) {
						this.silentFrames -= 1;
						if (this.silentFrames == 0) {
							reportError(
									IOralEvalSDK.Error.AudioDevice,
									new Exception("reading audio record failed"));
							return;
						}
					}
					else {
						this.silentFrames = -1;
					}
				}
				len += read;
			}
			LogBuffer.instance.i("OralEvalSdk-BGT", "readBuff(): _audioData == null, read = " + read);

			if (read > 0) {
				if (this.useMp3) {
					// The same buffer is passed twice with buf.length / 2 = 4160 samples, and only
					// the encoded byte count goes to onAudioData.
					int encoded = Lame.encode(buf, buf, buf.length / 2, mp3, mp3.length);
					if (encoded < 0)
						LogBuffer.instance.e("OralEvalSdk-BGT",
								"mp3 encoder error:" + encoded);
					else
						this.callback.onAudioData(this.session,
								mp3, 0, encoded);
				}
				else {
					this.callback.onAudioData(this.session,
							buf, 0, len);
				}
				// A VAD return of 1 or 2 ends recording and tells both workers to stop; that
				// chunk, already sent to onAudioData, is not passed to the workers, while other
				// returns fall through.
				if (this.vad != null)
					switch (this.vad.process(buf, len)) {
					case 1:
						this.vadResult = 1;
						stopRecording();
						if (this.offlineAllowed)
							this.offlineWorker.processAudio(4, 0, null);

						this.onlineWorker.processAudio(4, 0, null);
						return;
					case 2:
						this.vadResult = 2;
						stopRecording();
						if (this.offlineAllowed)
							this.offlineWorker.processAudio(4, 0, null);

						this.onlineWorker.processAudio(4, 0, null);
						return;
					}
			}
			else if (read <= 0) {
				reportError(
						IOralEvalSDK.Error.AudioDevice,
						new Exception("reading audio record failed"));
				return;
			}
		}
		else {
		    try {
		        len = this.audioStream.read(buf, 0, size);
		        // A stream may return fewer bytes before its end, so reading goes on until the
		        // chunk is full or the stream ends.
		        for (int n = len; n > 0 && len < size; )
		          if ((n = this.audioStream.read(buf, len, size - len)) > 0) len += n;
		        LogBuffer.instance.i("OralEvalSdk-BGT",
		          "read audio file... len = " + len);
		        // A short positive read, at the end of the stream, is passed on with its length and
		        // stops further ticks. A negative one stops the workers. Either way the stream is
		        // closed.
		        if (len != size) {
		          if (len < size) {
		            if (hasMessages(6))
		              removeMessages(6);
		            stopRecording();
		            if (len < 0) {
		              if (this.offlineAllowed)
		                this.offlineWorker
		                  .processAudio(4, 0, null);

		              this.onlineWorker
		                .processAudio(4, 0,
		                  null);
		              return;
		            }
		          } else {
		            len = 0;
		          }
		        }
		    }
		    catch (IOException e) {
		        reportError(
		        		IOralEvalSDK.Error.AudioDevice,
		        		new Exception("reading audio data failed"));
		        return;
		    }
		}

		// Volume is computed only for full chunks, so a short last stream chunk gives no onVolume
		// call.
		if (len == size) {
			computeVolume(buf);
		}
		// The online worker gets its own copy, so it never shares an array with the offline
		// worker.
		System.arraycopy(buf, 0, opusbuf, 0, size);
		if (this.offlineAllowed)
			this.offlineWorker.processAudio(5, len, buf);

		this.onlineWorker.processAudio(5, len, opusbuf);
	}

	private void computeVolume(byte[] buf)
	{
		byte[] block = new byte[640];
		for (int j = 0; j < 13; ++j)
		{
			System.arraycopy(buf, j * block.length, block, 0, block.length);
			float sum = 0.0F;
			float sqrSum = 0.0F;
			for (int k = 0; k < block.length; k += 2)
			{
				short s = (short)((block[k] & 0xFF) + ((block[(k + 1)] & 0xFF) << 8));

				sum += s;
				sqrSum += s * s;
			}

			// Both sums are divided by the 640 bytes of the block, then the mean square minus the
			// squared mean gives the variance.
			float variance = sqrSum / block.length - sum / block.length * (sum / block.length);
			// The fifth root, doubled and clamped to 0..100, gives the level; a variance of 100000
			// gives 10 * 2 = 20.
			int level = (int) (Math.pow(variance, 0.2F) * 2.0D);
			if (level < 0)
				level = 0;
			if (level > 100) {
				level = 100;
			}
			this.volumeSum += level;
		}
		// The 13 levels are averaged for one onVolume call and the sum is reset for the next
		// chunk.
		int avg = (int)(this.volumeSum / 13L);
		this.callback.onVolume(this.session, avg);
		this.volumeSum = 0L;
	}

	private boolean startRecording() {
		if (this.audioStream == null) {
			try {
				LogBuffer.instance.i("OralEvalSdk-BGT", "startRecordings()");
				this.recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 16000,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 32000);
				// Waits up to three times 100 ms for initialization, then starts recording anyway;
				// a failure there lands in the catch.
				int retries = 3;
				while ((this.recorder.getState() != AudioRecord.STATE_INITIALIZED) && (retries > 0)) {
					Thread.sleep(100L);
					retries--;
				}
				this.recorder.startRecording();
			}
			catch (Exception e) {
				reportError(IOralEvalSDK.Error.AudioDevice, e);
				return false;
			}
		}
		// With a supplied stream no recorder is made and only the read ticks start.
		sendEmptyMessage(6);
		return true;
	}

	/**
	 * Can run more than once: exceptions from a missing or stopped recorder are swallowed, and the
	 * VAD and stream are cleared after use.
	 */
	private void stopRecording() {
		LogBuffer.instance.i("OralEvalSdk-BGT", "stopRecordings");
		try {
			this.recorder.stop();
		}
		catch (Exception ignored) {
		}
		try {
			this.recorder.release();
		}
		catch (Exception ignored) {
		}
		if (this.vad != null) {
			this.vad.destroy();
			this.vad = null;
		}
		this.recorder = null;
		if (this.audioStream != null)
			try {
				this.audioStream.close();
			}
			catch (Exception ignored) {
			}
			finally {
				this.audioStream = null;
			}
	}

	/**
	 * Tears down audio and thread before onError, whose offline error is always null; flushMp3
	 * runs first so buffered mp3 bytes reach onAudioData ahead of the error.
	 */
	private void reportError(IOralEvalSDK.Error error, Exception cause)
	{
		LogBuffer.instance.e("OralEvalSdk-BGT", "error", cause);
		try {
			this.recorder.stop();
		}
		catch (Exception ignored) {
		}
		try {
			this.recorder.release();
		}
		catch (Exception ignored) {
		}
		try {
			this.audioStream.close();
		} catch (Exception ignored) {
		}
		this.audioStream = null;
		this.thread.quit();
		flushMp3();
		if (error != null) {
			LogBuffer.instance.e("OralEvalSdk-BGT", error.toString());
		}
		this.callback.onError(this.session, error, null);
		stopRecording();
		release();
	}
}
