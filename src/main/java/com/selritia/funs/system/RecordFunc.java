package com.selritia.funs.system;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

/**
 * RECORD: args[0] 1 starts recording the microphone into args[1] (relative to external storage);
 * 2 stops and dispatches onRecordStop with the file's absolute path.
 */
public class RecordFunc implements FREFunction {
	private static final String TAG = "RecordFunc";

	// Static, so a stop reaches the recorder that an earlier call started.
	private static MediaRecorder recorder;
	private static File file;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			int type = args[0].getAsInt();
			Log.d(TAG, "type:" + type);
			if (type == 1 && recorder == null) {
				file = new File(Environment.getExternalStorageDirectory(), args[1].getAsString());
				file.getParentFile().mkdirs();
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(file.getAbsolutePath());
				recorder.prepare();
				recorder.start();
			} else if (type == 2 && recorder != null) {
				MediaRecorder r = recorder;
				recorder = null;
				r.stop();
				r.release();
				context.dispatchStatusEventAsync("onRecordStop", file.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return null;
	}
}
