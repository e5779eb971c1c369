/*
 * Opens the system's location settings screen from the calling activity and always returns null,
 * also when startActivity fails.
 */
package com.selritia.funs.system;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * SYSTEM_SETUP: opens the location settings screen.
 */
public class SystemLocal implements FREFunction {
	private static final String TAG = "SystemLocal";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// NEW_TASK starts the settings screen in its own task; no result comes back to the
			// extension.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return null;
	}
}
