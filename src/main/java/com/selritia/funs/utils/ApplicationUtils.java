package com.selritia.funs.utils;

import android.content.Context;

/**
 * Looks resources up by name in the calling context's own package, for code that cannot import
 * the app's R class.
 */
public class ApplicationUtils {

	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, name, "drawable");
	}
}
