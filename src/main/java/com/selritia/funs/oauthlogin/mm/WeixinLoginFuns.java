/*
 * Handles WeChat login and logout requests from ActionScript. call takes the app id from the
 * argument, or from the package name when the argument is empty, and stores it in static fields
 * for other classes. It then builds and registers the WeChat API object and either sends an
 * authorization request or unregisters. Outcomes that happen here, such as a missing WeChat app or
 * a logout, go back as status events through the static mContext.
 */
package com.selritia.funs.oauthlogin.mm;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.selritia.kytcordova.MainActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinLoginFuns implements FREFunction {
	private static final String TAG = "WeixinLoginFuns";

	public static String APP_KEY;

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI wxapi;

	/**
	 * Static so that it stays reachable after call returns; each call replaces it.
	 */
	public static FREContext mContext;
	private Context context;

	private static final String SCOPE = "snsapi_userinfo";
	private static final String STATE = "kouyutong";

	private MainActivity mMainActivity;

	private int type;// 9表示登录 10表示注销
	private String wxKey;// 微信key

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {

		Log.d(TAG, "进入微信登录");
		mContext = freContext;

		context = freContext.getActivity();

		try {
			String packageName = context.getPackageName();

			type = args[0].getAsInt();
			wxKey = args[1].getAsString();

			Log.d(TAG, "type:" + type + ",wxKey:" + wxKey);

			APP_KEY = wxKey;
			// Only an empty string triggers the package lookup; a null key is passed on unchanged.
			if ("".equals(APP_KEY)) {
				APP_KEY = getLocalwxKey(packageName);
			}

			WeixinLoginMSG.WX_KEY = APP_KEY;

			Log.d(TAG, "packageName:" + packageName + ",wxKey:" + APP_KEY);

			wxapi = WXAPIFactory.createWXAPI(context, APP_KEY, false);
			// Only reports problems as events; registration and the request still go ahead
			// afterwards.
			checkAppSupport();
			wxapi.registerApp(APP_KEY);

			switch (type) {
			case 9:// 登录
				sendLogin();
				break;
			case 10:// 注销
				sendLogout();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception：" + e.toString());
		}

		return null;
	}

	private String getLocalwxKey(String packageName) {
		String key = "";
		// Unknown packages get the same id as air.com.selritia.ydt.
		switch (packageName) {
		case "air.com.selritia.jmkyt":
			key = "YOUR_WX_APP_ID_JMKYT";
			break;
		case "air.com.selritia.dgkyt":
			key = "YOUR_WX_APP_ID_DGKYT";
			break;
		case "air.com.selritia.yjkyt":
			key = "YOUR_WX_APP_ID_YJKYT";
			break;
		case "air.com.selritia.hykyt":
			key = "YOUR_WX_APP_ID_HYKYT";
			break;
		case "air.com.selritia.zskyt":
			key = "YOUR_WX_APP_ID_ZSKYT";
			break;
		case "air.com.selritia.hainankyt":
			key = "YOUR_WX_APP_ID_HAINANKYT";
			break;
		case "air.com.selritia.ClassTeaching":
			key = "YOUR_WX_APP_ID_CLASSTEACHING";
			break;
		case "air.com.selritia.ydt":
			key = "YOUR_WX_APP_ID_YDT";
			break;
		default:
			key = "YOUR_WX_APP_ID_YDT";
			break;

		}

		return key;
	}

	/**
	 * 检查微信是否已安装以及是否支持当前API
	 */
	private void checkAppSupport() {
		Log.d(TAG, "WXAppSupportAPI=" + wxapi.getWXAppSupportAPI());
		// At most one event is sent: a missing app is reported in preference to an unsupported API
		// version.
		if (wxapi.isWXAppInstalled() == false) {
			callbackFlash("WX_UNINSTALLED", "");
		} else if (wxapi.isWXAppSupportAPI() == false) {
			callbackFlash("WX_APP_UNSUPPORT", "");
		}
	}

	private void sendLogin() {
		Log.d(TAG, "微信登录");
		// Only sends the request, with fixed scope and state constants; no event is dispatched
		// here.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = SCOPE;
		req.state = STATE;
		wxapi.sendReq(req);
	}

	private void sendLogout() {
		Log.d(TAG, "微信注销");
		// The success event is sent unconditionally after unregistering.
		wxapi.unregisterApp();
		callbackFlash("WX_LOGOUT_SUCCESS", "");
	}

	private void callbackFlash(String event, String msg) {
		mContext.dispatchStatusEventAsync(event, msg);
	}
}
