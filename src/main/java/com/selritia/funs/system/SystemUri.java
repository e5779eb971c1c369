/*
 * Exposes SYSTEM_URI: it parses the string argument into a Uri and starts a view intent for it
 * from the context's activity. Any failure is only logged, and the call returns null.
 */
package com.selritia.funs.system;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * SYSTEM_URI: opens the URI args[0] with ACTION_VIEW.
 */
public class SystemUri implements FREFunction {
	private static final String TAG = "SystemUri";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String uri = args[0].getAsString();
			Log.d(TAG, "uri:" + uri);
			// If no installed app can view the URI, startActivity throws
			// ActivityNotFoundException; the catch below logs it and the caller still gets null.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return null;
	}
}
