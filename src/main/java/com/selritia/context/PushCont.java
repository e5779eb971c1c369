package com.selritia.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context that the factory creates; it has no functions.
 */
public class PushCont extends FREContext {

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d("NLFactory", "PushCont");
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		return functions;
	}
}
