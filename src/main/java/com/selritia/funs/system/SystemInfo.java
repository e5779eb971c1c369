/*
 * Gathers the device's brand, model, Android release and SDK level from Build, plus the app's
 * package name and version name, into one JSON object and returns it as a string.
 */
package com.selritia.funs.system;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

/**
 * SYSTEM_INFO: returns device and app info as a JSON string.
 */
public class SystemInfo implements FREFunction {
	private static final String TAG = "SystemInfo";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			Activity activity = context.getActivity();
			JSONObject info = new JSONObject();
			info.put("brand", Build.BRAND);
			info.put("model", Build.MODEL);
			info.put("release", Build.VERSION.RELEASE);
			// SDK_INT goes in as a JSON number; the other values go in as strings.
			info.put("sdk", Build.VERSION.SDK_INT);
			info.put("packageName", activity.getPackageName());
			// Looks up the app's own package. A failure here, as anywhere in the block, is logged
			// and gives null rather than partial JSON.
			info.put("versionName", activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionName);
			Log.d(TAG, "info:" + info);
			result = FREObject.newObject(info.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return result;
	}
}
