/*
 * Exposes QR code encoding: getFunctions maps the NLFunction.ENCODE name to a new BarCode instance
 * each time it is called.
 */
package com.selritia.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.erweima.BarCode;
import com.selritia.NLFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context for QR code images.
 */
public class ErweimaCont extends FREContext {

	/**
	 * Nothing to release, since the context keeps no state of its own.
	 */
	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Logs under the NLFactory tag, like the other contexts.
		Log.d("NLFactory", "ErweimaCont");
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(NLFunction.ENCODE, new BarCode());

		return functions;
	}
}
