/*
 * Reports whether the device is online by reading the active network from ConnectivityManager and
 * returning a boolean.
 */
package com.selritia.funs.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * NETCONNECTION: returns true when the active network is connected.
 */
public class SystemNet implements FREFunction {
	private static final String TAG = "SystemNet";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		// Any failure in this block is logged and leaves result null rather than false.
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network gives null, which counts as offline; a network that is present but
			// not yet connected also gives false.
			boolean connected = info != null && info.isConnected();
			Log.d(TAG, "connected:" + connected);
			result = FREObject.newObject(connected);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return result;
	}
}
