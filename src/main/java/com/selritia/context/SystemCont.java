/*
 * Exposes the native system functions to the ActionScript side of an AIR native extension: the
 * runtime asks this context for its function table and routes each call by name to the matching
 * FREFunction. dispose holds no resources to release.
 */
package com.selritia.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.selritia.funs.system.RecordFunc;
import com.selritia.funs.system.SystemFree;
import com.selritia.funs.system.SystemFunc;
import com.selritia.funs.system.SystemISInstalled;
import com.selritia.funs.system.SystemInfo;
import com.selritia.funs.system.SystemLocal;
import com.selritia.funs.system.SystemNet;
import com.selritia.funs.system.SystemSMS;
import com.selritia.funs.system.SystemSendSMS;
import com.selritia.funs.system.SystemSetNet;
import com.selritia.funs.system.SystemUri;

import java.util.HashMap;
import java.util.Map;

public class SystemCont extends FREContext {

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d("NLFactory", "SystemCont");
		// Each call builds a new map with new handler instances, so no handler state carries over
		// between tables; the string keys are the exact names the ActionScript code must use when
		// calling.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		functions.put("SYSTEM_COMMAND", new SystemFunc());
		functions.put("SYSTEM_INFO", new SystemInfo());
		functions.put("SYSTEM_SETUP", new SystemLocal());
		functions.put("RECEIVE_SMS", new SystemSMS());
		functions.put("NETCONNECTION", new SystemNet());
		functions.put("SMS", new SystemSendSMS());
		functions.put("SET_NETWORK", new SystemSetNet());
		functions.put("SYSTEM_URI", new SystemUri());
		functions.put("RECORD", new RecordFunc());
		functions.put("SYSTEM_FREE",new SystemFree());
        functions.put("ISAPPINSTALLED", new SystemISInstalled());

		return functions;
	}
}
