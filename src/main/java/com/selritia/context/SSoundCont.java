/*
 * Exposes speech scoring: getFunctions maps the NLFunction.SSoundCont name to a new SSoundFuns
 * each time it is called.
 */
package com.selritia.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.NLFunction;
import com.selritia.funs.ssound.SSoundFuns;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context for the speech scoring functions.
 */
public class SSoundCont extends FREContext {

	/**
	 * Nothing to release, since the context keeps no state of its own.
	 */
	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Logs under the NLFactory tag, like the other contexts, so creation can be traced.
		Log.d("NLFactory", "SSoundCont");
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(NLFunction.SSoundCont, new SSoundFuns());

		return functions;
	}
}
