/*
 * Exposes one function to the extension: getFunctions maps the NLFunction.ALIPAY name to a new
 * AlipayFuns, so each call builds fresh function objects.
 */
package com.selritia.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.NLFunction;
import com.selritia.funs.pay.alipay.AlipayFuns;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context for Alipay payments.
 */
public class AlipayCont extends FREContext {

	/**
	 * Nothing to release, since the context keeps no state of its own.
	 */
	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Logs under the NLFactory tag, like the other contexts, so context creation shows up in
		// one log stream.
		Log.d("NLFactory", "AlipayCont");
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(NLFunction.ALIPAY, new AlipayFuns());

		return functions;
	}
}
