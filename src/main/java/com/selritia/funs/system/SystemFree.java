package com.selritia.funs.system;

import android.os.Environment;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * SYSTEM_FREE: returns the free bytes of external storage (a Number, as it passes int range).
 */
public class SystemFree implements FREFunction {
	private static final String TAG = "SystemFree";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			long free = Environment.getExternalStorageDirectory().getUsableSpace();
			Log.d(TAG, "free:" + free);
			result = FREObject.newObject((double) free);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return result;
	}
}
