/*
 * Exposes the WeChat login: getFunctions maps the NLFunction.WEIXINLOGIN name to a new
 * WeixinLoginFuns each time it is called.
 */
package com.selritia.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.NLFunction;
import com.selritia.funs.oauthlogin.mm.WeixinLoginFuns;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context for the WeChat login.
 */
public class OauthLoginCont extends FREContext {

	/**
	 * Nothing to release, since the context keeps no state of its own.
	 */
	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Logs under the NLFactory tag, like the other contexts, so creation can be traced.
		Log.d("NLFactory", "OauthLoginCont");
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(NLFunction.WEIXINLOGIN, new WeixinLoginFuns());

		return functions;
	}
}
