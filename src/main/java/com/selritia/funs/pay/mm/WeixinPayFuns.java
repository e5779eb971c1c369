/*
 * Starts a WeChat payment from an Adobe AIR extension call, reporting argument and environment
 * problems as status events. call takes the order text and app key, falls back to a package-name
 * lookup for an empty key, builds and registers the IWXAPI, and checks that WeChat is installed.
 * An order of "21" is fetched on a worker thread and sent through sendLocalInfoPay; any other
 * order is parsed as JSON by sendPay. Both senders copy the fields into a PayReq, validate it with
 * checkArgs, and call wxapi.sendReq. Both need wxapi from call, and the static mContext and
 * APP_KEY are shared across instances.
 */
package com.selritia.funs.pay.mm;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.selritia.funs.utils.JSONtoLower;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeixinPayFuns implements FREFunction {
	private static final String TAG = "WeixinPayFuns";
	IWXAPI wxapi;
	public WeixinOrderInfo mWeixinOrderInfo;
    /**
     * Static and overwritten by each network fetch in getOrderInfo.
     */
    public static JSONObject m_orderInfo;

	/**
	 * Holds the last resolved key and is also copied into WeixinPayMSG.WX_KEY.
	 */
	public static String APP_KEY;
	private Context context;
	private String wxKey;
	private String orderInfo;
	public static FREContext mContext;	

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		Log.d(TAG, "进入微信支付");

		mContext = freContext;
		context = freContext.getActivity();
		try {
			String packageName = context.getPackageName();
			// Two arguments are required; with fewer, the catch logs the exception and nothing is
			// dispatched.
			orderInfo = args[0].getAsString();
			wxKey = args[1].getAsString();

			Log.d(TAG, "orderInfo:" + orderInfo + "\n" + "wxKey:" + wxKey);

			APP_KEY = wxKey;

			// 未传入WX_KEY时按包名取本地WX_KEY
			if ("".equals(APP_KEY)) {
				APP_KEY = getLocalwxKey(packageName);
			}

			WeixinPayMSG.WX_KEY = APP_KEY;
			Log.d(TAG, "packageName:" + packageName + ",wxKey:" + APP_KEY);
			
			wxapi = WXAPIFactory.createWXAPI(context, APP_KEY, false);
			
			//判断APP是否安装或是否支持API
			checkAppSupport();
			//注册微信
			wxapi.registerApp(APP_KEY);

			
			//订单信息为"21"时从网络获取订单，否则直接用传入的订单支付
			switch (orderInfo) {
			// For "21", call returns at once and the request is sent later from the worker thread.
			case "21":
				Toast.makeText(context, "获取订单中...", Toast.LENGTH_SHORT).show();
				getOrderInfo();
				return null;
			}

			sendPay(orderInfo);

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception：" + e.toString());
		}

		return null;
	}

	/**
	 * 未传入WX_KEY时，获取本地WX_KEY
	 * 
	 * @param packageName
	 *            包名
	 * @return
	 */
	private String getLocalwxKey(String packageName) {
		switch (packageName) {
		case "air.com.selritia.ydt":
			return "WX_APP_ID_PLACEHOLDER_1";
		case "air.com.selritia.hainankyt":
			return "WX_APP_ID_PLACEHOLDER_2";
		case "air.com.selritia.ClassTeaching":
			return "WX_APP_ID_PLACEHOLDER_3";
		case "air.com.selritia.dgkyt":
			return "WX_APP_ID_PLACEHOLDER_4";
		case "air.com.selritia.hykyt":
			return "WX_APP_ID_PLACEHOLDER_5";
		case "air.com.selritia.jmkyt":
			return "WX_APP_ID_PLACEHOLDER_6";
		case "air.com.selritia.yjkyt":
			return "WX_APP_ID_PLACEHOLDER_7";
		case "air.com.selritia.zskyt":
			return "WX_APP_ID_PLACEHOLDER_8";
		}
		// An unlisted package name gets the same id as the first case.
		return "WX_APP_ID_PLACEHOLDER_1";
	}

	/**
	 * 微信支付
	 * @param orderInfo 订单详情
	 */
	private void sendPay(String orderInfo) {
		Log.d(TAG, "sendPay");
		// An empty order, bad JSON or a missing field (which throws from getString) reports
		// WX_ORDERINFO_ARGSERROR.
		if (!"".equals(orderInfo)) {
			try {
				JSONObject json = new JSONObject(orderInfo);

				PayReq req = new PayReq();
				req.appId = json.getString("appid");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("sign");
				// extData is fixed here and not read from the order; sendLocalInfoPay leaves it
				// unset.
				req.extData = "app data";

				Log.d(TAG, "req.checkArgs()=" + req.checkArgs());
				// checkArgs validates the request locally, so a failing order never reaches
				// WeChat.
				if (!req.checkArgs()) {
					callbackFlash("WX_ORDERINFO_ARGSERROR", "");
				} else {
					// 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
					wxapi.sendReq(req);
					Log.d(TAG, "wxapi.sendReq(req)");
				}

			} catch (Exception e) {
				Log.d(TAG, "Exception：" + e.toString());
				callbackFlash("WX_ORDERINFO_ARGSERROR", "");
			}
		} else {
			callbackFlash("WX_ORDERINFO_ARGSERROR", "");
		}
	}


	/**
	 * 从网络获取订单详情
	 */
	private void getOrderInfo() {
		// 加数据操作不要放在函数入口，使用Thread操作
		new Thread() {
			@Override
			public void run() {
				// The network fetch runs here, off the thread that entered call.
				mWeixinOrderInfo = new WeixinOrderInfo();

				m_orderInfo = mWeixinOrderInfo.getNetOrderInfo();

				Log.d(TAG, "订单：\n" + m_orderInfo.toString());

				// 订单详情获取完毕后，传递JSON格式的订单信息到另一个内部函数进行支付
				sendLocalInfoPay(m_orderInfo);
			}
		}.start();
	}

	/**
	 * 内部调用
	 * 
	 * @param orderInfo
	 *            订单详情
	 */

	private void sendLocalInfoPay(JSONObject orderInfo) {
		JSONObject pay = orderInfo;
		try {
			// The field lookups below read the transformed object returned by
			// JSONtoLower.transObject.
			pay=JSONtoLower.transObject(pay);
			Log.d(TAG, "pay:" + pay);

			// A reply carrying "retcode" counts as an error reply: only retmsg is logged, with no
			// event to AIR.
			if (pay != null && !pay.has("retcode")) {
				PayReq req = new PayReq();
				req.appId = pay.getString("appid");
				req.partnerId = pay.getString("partnerid");
				req.prepayId = pay.getString("prepayid");
				req.nonceStr = pay.getString("noncestr");
				req.timeStamp = pay.getString("timestamp");
				req.packageValue = pay.getString("package");
				req.sign = pay.getString("sign");

				
				// As in sendPay, an order failing checkArgs reports WX_ORDERINFO_ARGSERROR and is
				// not sent.
				Log.d(TAG, "req.checkArgs()=" + req.checkArgs());
				if (!req.checkArgs()) {
					callbackFlash("WX_ORDERINFO_ARGSERROR", "");
				} else {
					wxapi.sendReq(req);
				}
			} else {
				// If pay is null, this getString throws, and the catch reports
				// WX_ORDERINFO_ARGSERROR.
				Log.d(TAG, "返回错误" + pay.getString("retmsg"));
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception错误" + e.toString());
			callbackFlash("WX_ORDERINFO_ARGSERROR", "");
		}
	}

	/**
	 * 判断APP是否安装或是否支持API
	 */
	private void checkAppSupport(){
		//监测当前的版本是否支持API
		Log.d(TAG, "WXAppSupportAPI=" + wxapi.getWXAppSupportAPI());
		
		// WX_APP_UNSUPPORT is sent only when the app is installed but isWXAppSupportAPI is false.
		if (wxapi.isWXAppInstalled()){
			
			if (wxapi.isWXAppSupportAPI()){
				
			} else {
				callbackFlash("WX_APP_UNSUPPORT", "");
			}
			
		} else {
			callbackFlash("WX_APP_UNINSTALLED", "");
		}
	}
	
	/**
	 * mContext is static and set in call, so call must run before any event is dispatched.
	 */
	private void callbackFlash(String event,String msg){
		mContext.dispatchStatusEventAsync(event, msg);
	}
}
