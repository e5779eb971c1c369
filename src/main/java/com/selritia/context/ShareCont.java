/*
 * Exposes two sharing functions. getFunctions maps the NLFunction.SINA name to a new WeiboFuns and
 * the NLFunction.WEIXIN name to a new WeixinFuns, and builds fresh instances on each call.
 */
package com.selritia.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.NLFunction;
import com.selritia.funs.share.mm.WeixinFuns;
import com.selritia.funs.share.sina.WeiboFuns;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context for sharing to Weibo and WeChat.
 */
public class ShareCont extends FREContext {

	/**
	 * Nothing to release, since the context keeps no state of its own.
	 */
	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Logs under the NLFactory tag, like the other contexts.
		Log.d("NLFactory", "ShareCont");
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(NLFunction.SINA, new WeiboFuns());
		functions.put(NLFunction.WEIXIN, new WeixinFuns());

		return functions;
	}
}
