/*
 * Bridges an Adobe AIR native extension to a spoken-language evaluation SDK on Android. A single
 * `FREFunction` entry point reads an integer command from `args[0]` and dispatches to one of
 * several actions: initialize the offline engine, record and evaluate, evaluate an existing file,
 * record without scoring, or play and stop audio. `call` always returns null, so results reach
 * ActionScript only as status events on the saved `FREContext`. The class is also the SDK
 * callback: `onAudioData` streams audio into `waveFileName` under `workingDir`, and `onStop` or
 * `onError` close that stream and clear `ioralEvalSDK`. `INIT` should run first, because
 * `workingDir` is set only there and every recording or evaluation file name resolves against it.
 */
package com.selritia.funs.oraleval;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import cn.gardario.oraleval.sdk.IOralEvalSDK;
import cn.gardario.oraleval.sdk.OralEvalSDKFactory;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OralevalFuns implements IOralEvalSDK.ICallback, FREFunction { 
	private static final String TAG = "OralEvalFuns";
	
	private static final int INIT = 1;
	private static final int EVALUATE_RECORD = 2;
	private static final int STOP_RECORD = 3;
	private static final int PLAY = 4;
	private static final int STOP_PLAY = 5;
	private static final int ONLY_RECORD_PCM = 6;
	private static final int EVALUATE_VOICE = 7;
	private static final int EVALUATE_VOICE_ARRAY = 8;
	/**
	 * This field is static, so it is shared by all instances. `ONLY_RECORD_PCM` sets it true and
	 * the three evaluation commands set it false; `onStop` reads it to choose between the
	 * `onOnlyRecordStop` and `onStop` events.
	 */
	private static Boolean onlyRecord = false;
	
	private Context context;
	private FREContext freContext;
	
	/**
	 * The player is created up front so `stopPlay` can call `isPlaying` before any `play` has run.
	 */
	private MediaPlayer player = new MediaPlayer();
	/**
	 * A non-null value marks a running engine session; `evaluateWithRecord` will not start another
	 * while it is set.
	 */
	private IOralEvalSDK ioralEvalSDK;
	private IOralEvalSDK.OfflineSDKPreparationError initOraleval;
	private File workingDir = null;
	/**
	 * This name is shared between the command handlers and `onAudioData`. `EVALUATE_VOICE` keeps
	 * its own file name local and leaves this field unchanged.
	 */
	private String waveFileName = null;
	/**
	 * The stream is opened lazily on the first audio chunk and closed in `onStop` or `onError`.
	 */
	private FileOutputStream audioFileOut;
	private File waveFile;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Both contexts are refreshed on every call, so SDK callbacks dispatch their events to the
		// context of the most recent call.
		this.context = context.getActivity();
		this.freContext = context;
		try {
			// Any exception in the handlers below, such as a missing argument or a bad number, is
			// caught at the end, only logged, and produces no event.
			int type = args[0].getAsInt();
			Log.d(TAG,"type:"+type+"类型说明-->1:注册,2:边录音边测评,3:停止录音,4:播放,5:停止播放,6:录制PCM格式音频,7:本地音频测评");
			switch(type) {
			case INIT:
				//离线测评
				String path = args[1].getAsString();
				Log.d(TAG,"init_workDir:"+path);	
				// The path is relative to the external storage root; for example, `path` "oral"
				// gives `<external storage>/oral/`.
				workingDir = new File(Environment.getExternalStorageDirectory()+"/"+path+"/");
				Log.d(TAG, "workingDir: " + workingDir.getAbsolutePath());
				if (!workingDir.exists()) {
					workingDir.mkdirs();
				}
				// The offline engine is given the app files directory path, so it is created
				// before initialization; `initOfflineOraleval` repeats this check.
				File filesdir = this.context.getFilesDir();
				if(!filesdir.exists()) {
					filesdir.mkdirs();
				}
				initOfflineOraleval();
				
				break;
			case EVALUATE_RECORD:
				onlyRecord = false;
				String sentence = args[1].getAsString();
				waveFileName = args[2].getAsString();
				// The score adjustment arrives as a string; non-numeric text throws
				// `NumberFormatException`, which the outer catch swallows.
				Float adjuest = Float.parseFloat(args[3].getAsString());
				// Live recording always uses mode "A", so `checkModeType` never rejects it here.
				String modeType = "A";//"A", "B", "C", "D", "E", "G", "H"
				Log.d(TAG,"sentence:"+sentence+",waveFileName:"+waveFileName+",adjuest:"+adjuest+",modeType:"+modeType);	
				if(sentence == null || sentence.length() == 0) {	
					freContext.dispatchStatusEventAsync("onArgumentError", "setence");
				}else if(waveFileName == null || waveFileName.length() == 0) {
					freContext.dispatchStatusEventAsync("onArgumentError", "waveFileName");
				}else {
					if(checkModeType(modeType)) {
						evaluateWithRecord(sentence,adjuest,modeType);
					}else {
						Log.e(TAG, "该测评模式不存在！");
						freContext.dispatchStatusEventAsync("onArgumentError", "modeType");
					}
				}
				break;
			case STOP_RECORD:
				stopRecord();
				break;
			case PLAY:
				String path1 = args[1].getAsString();
				if(path1 == null || path1.length() == 0) {
					freContext.dispatchStatusEventAsync("onArgumentError", "path");
				}else {
					play(path1);
				}
				break;
			case STOP_PLAY:
				stopPlay();
				break;
			// The braces give each case its own scope, so the `m_` variable names can repeat in
			// later cases.
			case ONLY_RECORD_PCM:{
				onlyRecord = true;
				waveFileName = args[1].getAsString();
				Log.d(TAG,"waveFileName:"+waveFileName);
				recordPCM(waveFileName);
				break;
			}
			case EVALUATE_VOICE:{
				onlyRecord = false;
				String m_sentence = args[1].getAsString();
				String m_waveFileName = args[2].getAsString();
				Float m_adjuest = Float.parseFloat(args[3].getAsString());
				String m_modeType = args[4].getAsString(); //"A", "B", "C", "D", "E", "G", "H"
				Log.d(TAG,"m_sentence:"+m_sentence+",m_waveFileName:"+m_waveFileName+",m_adjuest:"+m_adjuest+",m_modeType:"+m_modeType);
				// Only the empty string is rejected here; unlike `EVALUATE_RECORD`, null is not
				// tested.
				if("".equals(m_sentence)) {
					freContext.dispatchStatusEventAsync("onArgumentError", "setence");
				}else if("".equals(m_waveFileName)) {
					freContext.dispatchStatusEventAsync("onArgumentError", "waveFileName");
				}else {
					if(checkModeType(m_modeType)) {
						evaluateWithVoice(m_sentence,m_adjuest,m_modeType,m_waveFileName);
					}else {
						Log.e(TAG, "该测评模式不存在！");
						freContext.dispatchStatusEventAsync("onArgumentError", "modeType");
					}
				}
				break;
			}
			case EVALUATE_VOICE_ARRAY:{
				onlyRecord = false;
				String m_sentenceArr = args[1].getAsString();
				String[] stringArr=m_sentenceArr.split(",");
				for (int i = 0; i < stringArr.length; i++) {
					Log.d(TAG,"stringArr["+i+"]:"+stringArr[i]);
				}
				m_sentenceArr = m_sentenceArr.replace(",", "\n");
				
				String m_waveFileName = args[2].getAsString();
				Float m_adjuest = Float.parseFloat(args[3].getAsString());
				String m_modeType = args[4].getAsString(); //"A", "B", "C", "D", "E", "G", "H"
				Log.d(TAG,"m_sentenceArr:"+m_sentenceArr+",m_waveFileName:"+m_waveFileName+",m_adjuest:"+m_adjuest+",m_modeType:"+m_modeType);
				if("".equals(m_sentenceArr)) {
					freContext.dispatchStatusEventAsync("onArgumentError", "setence");
				}else if("".equals(m_waveFileName)) {
					freContext.dispatchStatusEventAsync("onArgumentError", "waveFileName");
				}else {
					if(checkModeType(m_modeType)) {
						evaluateWithVoice(m_sentenceArr,m_adjuest,m_modeType,m_waveFileName);
					}else {
						Log.e(TAG, "该测评模式不存在！");
						freContext.dispatchStatusEventAsync("onArgumentError", "modeType");
					}
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		}
		return null;
	}
	
	/**
	 * 初始化离线评测SDK
	 */
	private void initOfflineOraleval() {
		Log.d(TAG, "初始化离线评测引擎 OralEvalSDK版本:2.6.6");
		File filesdir = context.getFilesDir();
		if(!filesdir.exists())
		{
			filesdir.mkdirs();
		}
		// Only `NOERROR` dispatches `onInitSuccess`; every other result dispatches `onInitError`
		// with an empty code, and the detail appears only in the log.
		initOraleval = OralEvalSDKFactory.initOfflineSDK(context,filesdir.getAbsolutePath());
		Log.d(TAG,"初始化离线评测引擎 结果:"+initOraleval.toString());
        if (initOraleval == IOralEvalSDK.OfflineSDKPreparationError.NOERROR) {
        	Log.d(TAG,"初始化离线评测引擎 结果含义-->NOERROR:没有错误,就是成功！");
        	freContext.dispatchStatusEventAsync("onInitSuccess", "");
		}else{
			Log.e(TAG,"初始化离线评测引擎 结果含义-->WRONG_MODEL:离线模型数据错误,WRONG_STATE:离线调用流程错误,遇到此错误,请检查是否启动了多个评测实例,"
					+ "WRONG_REFERENCE:离线引用错误,WRONG_DATA:离线数据错误,OUT_OF_MEMORY:离线评测计算内存不足,EXPIR:离线引擎已经过期,UNKNOWN:未知错误.");
			freContext.dispatchStatusEventAsync("onInitError", "");
		}	
	}
	
	/**
	 * 初始化在线评测SDK
	 */
	private void initOnlineOraleval() {
		Log.d(TAG, "初始化在线评测1");
		// 设置在线评测服务器端口
		OralEvalSDKFactory.initServerAndPort(null, 8085);
		freContext.dispatchStatusEventAsync("onInitSuccess", "");
		Log.d(TAG, "初始化在线评测2");

	}
	//检查评测类型是否存在
	private boolean checkModeType(String modeType) {
		String[] allModeType = {"A", "B", "C", "D", "E", "G", "H"};
		for (int i = 0; i < allModeType.length; i++) {
			if (allModeType[i].equals(modeType)) {
				return true;
			}
		}
		return false;
	}
	
	private void stopPlay() {
        // Stopping does not release the player; the next `play` releases it before creating a new
        // one.
        if (player.isPlaying()) {
            player.stop();
        }
	}
	
	
	
	private void play(String path) {
		// This path is relative to the external storage root, not to `workingDir`; if `INIT` used
		// "oral" and the recording was "a.mp3", `play` must receive "oral/a.mp3".
		File wavFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+File.separator + path);
		try {
			if(wavFile.exists()) {
				// Each play releases and replaces the player field, so stopPlay only reaches the
				// most recent player.
				if (player != null) player.release();
				// `MediaPlayer.create` returns null if preparation fails; the exception from the
				// next line is then caught below, logged, and no event is sent.
				player = MediaPlayer.create(context, Uri.fromFile(wavFile));
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//设置播放完成监听
				            @Override
				            public void onCompletion(MediaPlayer mp) {
				            	freContext.dispatchStatusEventAsync("onPlayComplete", "");
				            }
				        });
				player.start();
				// `onPlaying` is sent right after start; `onPlayComplete` comes later from the
				// completion listener.
				freContext.dispatchStatusEventAsync("onPlaying", "");
			}else {
				freContext.dispatchStatusEventAsync("ioError", "");
				Log.d(TAG,"play ioError");
			}
		} catch (Exception e) {
			Log.d(TAG,"play Exception:"+e);
		}
	}
	
	private void stopRecord() {
		if(ioralEvalSDK != null) {
			ioralEvalSDK.stop();  //停止发音测评录音
			// Clearing the reference lets the next evaluateWithRecord start. onStop and onError
			// clear it as well.
			ioralEvalSDK = null;
			Log.d(TAG, "stopRecord");
		}
	}
	
	private void evaluateWithRecord(String sentence,Float adjuest,String modeType) {
		try {
			if (ioralEvalSDK == null) {// 为了防止重复录音开启两个发音测评线程
				
				OralEvalSDKFactory.StartConfig cfg = new OralEvalSDKFactory.StartConfig(sentence);

				// 连接服务器失败时使用离线评测
				cfg.set_useOfflineWhenFailedToConnectToServer(true);

				// 设置在线测评时连接的超时时间，单位毫秒
				cfg.setConnectTimeout(3000);

				// 设置用哪个种类的服务，A,B,C,D,E,G,H
				cfg.setServiceType(modeType);

				// 开启vad断句
				cfg.setVadEnable(true);

				// 为vad之后的录音设置一个时间最大值，单位毫秒
				cfg.setVadAfterMs(5000);
				
				// 为vad之前的录音设置一个时间最大值，单位毫秒
				cfg.setVadBeforeMs(5000);

				// 传回mp3格式流
				cfg.setMp3Audio(true);
				
				//这里调整分数大小
				cfg.setScoreAdjuest(adjuest);
				// 开始引擎
				ioralEvalSDK = OralEvalSDKFactory.start(context, cfg, this);
				
				// The file is only created empty here; its content is written by `onAudioData`,
				// which opens it for overwriting on the first chunk, so an existing file is
				// replaced rather than appended to.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					//不分段录制,保存为一个文件
					File audioFile = new File(workingDir, waveFileName);
					Log.d(TAG, "录音地址: " + audioFile.getAbsolutePath());
					if(!audioFile.exists()) {
						Log.d(TAG,"!audioFile.exists()");
						try {
							audioFile.createNewFile();
						} catch (IOException e) {
							Log.e(TAG,"IOException:" + e.getMessage());
							e.printStackTrace();
						}
					}else {
						Log.d(TAG,"audioFile.exists()");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void evaluateWithVoice(String sentence,Float adjuest,String modeType,String waveName) {
		Log.d(TAG,"evaluateWithVoice");
		try {
			// The audio source is `workingDir/waveName`; the opened stream is handed to the SDK
			// and is not closed in this method.
			File file = new File(workingDir, waveName); 
			if(file.exists()) {
				Log.d(TAG,"evaluateWithVoice file:"+file.getAbsolutePath());
				OralEvalSDKFactory.StartConfig cfg = new OralEvalSDKFactory.StartConfig(sentence);
				// 连接服务器失败时使用离线评测
				cfg.set_useOfflineWhenFailedToConnectToServer(true);
				// 设置在线测评时连接的超时时间，单位毫秒
				cfg.setConnectTimeout(3000);
				// 设置用哪个种类的服务，A,B,C,D,E,G,H
				cfg.setServiceType(modeType);
				
				cfg.setScoreAdjuest(adjuest);
				// 不传回mp3格式流
				cfg.setMp3Audio(false);
				
				InputStream is = new FileInputStream(file);
				cfg.setAudioStream(is);
				// 开始引擎
				ioralEvalSDK = OralEvalSDKFactory.start(context, cfg, this);
			}else {
				Log.e(TAG,"该文件不存在-->"+file.getAbsolutePath());
				freContext.dispatchStatusEventAsync("onArgumentError", "waveFileName");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 只录制PCM格式音频
	 */
	private void recordPCM(String waveName) {
		
		try {
			// The sentence is empty and no service type is set, because this session only captures
			// audio; its result arrives through `onStop` as `onOnlyRecordStop`.
			OralEvalSDKFactory.StartConfig cfg = new OralEvalSDKFactory.StartConfig("");//录制PCM音频,sentence为空
			// 连接服务器失败时使用离线评测
			cfg.set_useOfflineWhenFailedToConnectToServer(true);
			// 设置在线测评时连接的超时时间，单位毫秒
			cfg.setConnectTimeout(3000);
			// 开启vad断句
			cfg.setVadEnable(true);
			// 为vad之后的录音设置一个时间最大值，单位毫秒
			cfg.setVadAfterMs(3000);
			// 为vad之前的录音设置一个时间最大值，单位毫秒
			cfg.setVadBeforeMs(3000);
			// 不传回mp3格式流
			cfg.setMp3Audio(false);
			// 开始引擎
			ioralEvalSDK = OralEvalSDKFactory.start(context, cfg, this);
			
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//不分段录制,保存为一个文件
				File audioFile = new File(workingDir, waveName);
				Log.d(TAG, "录音地址: " + audioFile.getAbsolutePath());
				// Deleting and recreating leaves an empty file in place before any audio arrives.
				if(audioFile.exists()) {
					audioFile.delete();//删除旧文件
				}
				try {
					audioFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart(IOralEvalSDK sdk, int source) {
		Log.d(TAG, "onStart");
		// The SDK's integer source is forwarded as the event code string.
		freContext.dispatchStatusEventAsync("onStart", String.valueOf(source));
	}

	@Override
	public void onVolume(IOralEvalSDK sdk, int volume) {
	}

	@Override
	public void onStop(IOralEvalSDK sdk, String json,
			boolean offlineOrOnline, String wavPath, int wavLen) {
		Log.i(TAG, "onStop result:" + json);
		
		// Closing and nulling the stream makes the next session's first `onAudioData` open a fresh
		// file.
		if (audioFileOut != null) {
			try {
				audioFileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioFileOut = null;
		}
		ioralEvalSDK = null;
		
		if(onlyRecord) {
			// The payload is the SDK's JSON result string, passed through unchanged.
			freContext.dispatchStatusEventAsync("onOnlyRecordStop", json);
		}else {
			freContext.dispatchStatusEventAsync("onStop", json);
		}
		
	}

	@Override
	public void onError(IOralEvalSDK sdk, IOralEvalSDK.Error errorType, IOralEvalSDK.OfflineSDKPreparationError error) {
		Log.e(TAG, "onError");
		Log.e(TAG, "onError IOralEvalSDK:" + sdk.toString() + ",Error:"
				+ errorType + ",OfflineSDKPreparationError:" + error);
		if ("Server".equals(errorType)) {
			Log.e(TAG, "onError Server");
		} else {
			// The error enum's name is sent as the event code.
			freContext.dispatchStatusEventAsync("onError", errorType.toString());
		}
		// The stream is closed here too, so a failed session does not leave the file open for the
		// next one. Nulling the engine allows a new recording.
		if (audioFileOut != null) {
			try {
				audioFileOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioFileOut = null;
		}
		ioralEvalSDK = null;
	}

	@Override
	public void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len) {
		try {
			// If `INIT` never ran, `workingDir` is null and the file name resolves on its own,
			// relative to the process working directory.
			if (audioFileOut == null) {
				File audioFile = new File(workingDir, waveFileName);
				Log.d(TAG, "onAudioData录音地址: " + audioFile.getAbsolutePath());
				audioFileOut = new FileOutputStream(audioFile);
				
			}
			// Chunks are written in the order the SDK delivers them, so one session yields one
			// file holding the whole recording.
			audioFileOut.write(data, offset, len);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
