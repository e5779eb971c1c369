/*
 * Exposes SET_NETWORK to the AIR runtime: it opens the wireless settings screen from the context's
 * activity, logs any failure, and returns null whether or not the screen opened.
 */
package com.selritia.funs.system;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * SET_NETWORK: opens the wireless settings screen.
 */
public class SystemSetNet implements FREFunction {
	private static final String TAG = "SystemSetNet";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			// The settings screen is started with a new-task flag, so it opens in its own task,
			// apart from the AIR activity's stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return null;
	}
}
