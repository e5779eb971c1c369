/*
 * Answers whether a package is installed by asking the activity's PackageManager for its info: a
 * found package gives true and NameNotFoundException gives false.
 */
package com.selritia.funs.system;

import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * ISAPPINSTALLED: returns whether the package args[0] is installed.
 */
public class SystemISInstalled implements FREFunction {
	private static final String TAG = "SystemISInstalled";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			String packageName = args[0].getAsString();
			boolean installed;
			// Only the missing-package case is caught here. Any other failure reaches the outer
			// catch and returns null instead of a boolean.
			try {
				context.getActivity().getPackageManager().getPackageInfo(packageName, 0);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
			Log.d(TAG, packageName + " installed:" + installed);
			result = FREObject.newObject(installed);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return result;
	}
}
