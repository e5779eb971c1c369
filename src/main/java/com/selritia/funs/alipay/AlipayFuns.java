/*
 * Starts an Alipay payment from ActionScript and reports the outcome back as status events. call
 * stores the FRE context, then starts two background threads: an account check and the payment
 * itself. Each thread posts its result as a Message to mHandler, which turns it into an AlipayMSG
 * event name and dispatches it through the stored context. The two threads run independently, so
 * the check and pay events can arrive in either order.
 */
package com.selritia.funs.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alipay.sdk.app.PayTask;
import com.selritia.funs.pay.alipay.AlipayFunsResult;

public class AlipayFuns implements FREFunction {
	public static final String TAG = "AlipayFuns";
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Static so that getResourceId and callbackFlash can reach it; every call overwrites it, so
	 * all events go out through the most recent caller's context.
	 */
	private static FREContext _context;
	private Activity _activity;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		_context = context;
		_activity = context.getActivity();
		// The id is only logged; _context must already be set above, since getResourceId reads the
		// static field.
		int id=getResourceId("drawable.ic_launcher");
		Log.d(TAG,"alipay ic_launcher id   "+id);
		FREObject FREresult = null;
		String orderInfo = "";
		try {
			 orderInfo = args[0].getAsString();
			// A null order string shows a warning dialog and starts nothing, and
			// ALIPAY_PARTNER_ERROR is sent only when the user presses the button. Exceptions such
			// as a missing argument are printed and send no event.
			if (orderInfo == null) {
				new AlertDialog.Builder(_activity)
						.setTitle("警告")
						.setMessage("商品信息有误，请尽快联系工作人员")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialoginterface,
											int i) {
										callbackFlash(AlipayMSG.ALIPAY_PARTNER_ERROR, "");
									}
								}).show();
			} else {
				check();
				pay(orderInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never assigned, so call always returns null; results reach ActionScript only through
		// status events.
		return FREresult;
	}

	public void pay(final String orderInfo) {
		final String payInfo = orderInfo;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(_activity);
				String result = alipay.pay(payInfo);
				Log.d("支付宝支付result=", result);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created without a Looper argument, so messages are handled on the thread that constructed
	 * this object, and callbackFlash runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				try {
					AlipayFunsResult payResult = new AlipayFunsResult(
							(String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					Log.d(TAG, "支付结果判断是否成功(只有9000代表支付成功，其它均为支付失败)：" + resultStatus);
					// Each listed status maps to one event; for example "6001" becomes
					// ALIPAY_PAY_CANCEL. A null or unlisted status falls through to
					// ALIPAY_CHECK_FAILED.
					if (TextUtils.equals(resultStatus, "9000")) {
						callbackFlash(AlipayMSG.ALIPAY_PAY_SUCCESS, "");
					} else if (TextUtils.equals(resultStatus, "4000")) {
						callbackFlash(AlipayMSG.ALIPAY_SYSTEM_EXCEPTION, "");
					} else if (TextUtils.equals(resultStatus, "4001")) {
						callbackFlash(AlipayMSG.ALIPAY_DATA_UNCORRECT, "");
					} else if (TextUtils.equals(resultStatus, "4003")) {
						callbackFlash(AlipayMSG.ALIPAY_USER_UNENABLED, "");
					} else if (TextUtils.equals(resultStatus, "4004")) {
						callbackFlash(AlipayMSG.ALIPAY_USER_DISBIND, "");
					} else if (TextUtils.equals(resultStatus, "4005")) {
						callbackFlash(AlipayMSG.ALIPAY_BIND_FAILED, "");
					} else if (TextUtils.equals(resultStatus, "4006")) {
						callbackFlash(AlipayMSG.ALIPAY_ORDER_FAILED, "");
					} else if (TextUtils.equals(resultStatus, "6000")) {
						callbackFlash(AlipayMSG.ALIPAY_ALIPAY_UPDATING, "");
					} else if (TextUtils.equals(resultStatus, "6001")) {
						callbackFlash(AlipayMSG.ALIPAY_PAY_CANCEL, "");
					} else if (TextUtils.equals(resultStatus, "6002")) {
						callbackFlash(AlipayMSG.ALIPAY_NETWORK_EXCEPTION, "");
					} else {
						callbackFlash(AlipayMSG.ALIPAY_CHECK_FAILED, "");
					}
				} catch (Exception e) {
					// Reached if parsing the raw result string throws.
					callbackFlash(AlipayMSG.ALIPAY_PAY_EXCEOTION, "");
					e.printStackTrace();
				}
				break;
			case SDK_CHECK_FLAG: {
				Log.d(TAG, "检查支付宝是否可用的结果为：" + msg.obj);
				// msg.obj holds the autoboxed boolean from check(); any other value dispatches
				// nothing.
				if(Boolean.TRUE.equals(msg.obj)){
					callbackFlash(AlipayMSG.ALIPAY_CHECK_TRUE, "");
				}else if(Boolean.FALSE.equals(msg.obj)){
					callbackFlash(AlipayMSG.ALIPAY_CHECK_FALSE, "");
				}
				
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check() {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(_activity);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	private static int getResourceId(String name) {
		return _context.getResourceId(name);
	}

	public void callbackFlash(String eventName, String msg) {
		Log.d(TAG, "调用返回AS端");
		_context.dispatchStatusEventAsync(eventName, msg);
	}

}
