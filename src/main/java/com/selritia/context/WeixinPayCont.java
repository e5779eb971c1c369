/*
 * Exposes WeChat payment: getFunctions maps the NLFunction.WEIXINPAY name to a new WeixinPayFuns
 * each time it is called.
 */
package com.selritia.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.NLFunction;
import com.selritia.funs.pay.mm.WeixinPayFuns;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context for WeChat payments.
 */
public class WeixinPayCont extends FREContext {

	/**
	 * Nothing to release, since the context keeps no state of its own.
	 */
	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Logs under the NLFactory tag, like the other contexts, so creation can be traced.
		Log.d("NLFactory", "WeixinPayCont");
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(NLFunction.WEIXINPAY, new WeixinPayFuns());

		return functions;
	}
}
