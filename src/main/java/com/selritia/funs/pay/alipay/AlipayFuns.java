/*
 * Starts an Alipay payment from an Adobe AIR extension call and reports the outcome back to
 * ActionScript as status events. call stores the FREContext and its Activity in fields, then pay
 * runs the blocking PayTask on a new thread and posts the raw result string to mHandler. The
 * handler parses that string with AlipayFunsResult and maps its result status to an event name
 * sent through callbackFlash. check follows the same thread-then-handler path for the account
 * check, but call never invokes it. Because pay, check and callbackFlash read fields set by call,
 * call must run first.
 */
package com.selritia.funs.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alipay.sdk.app.PayTask;

public class AlipayFuns implements FREFunction {

	public static final String TAG="AlipayFuns";
	/**
	 * Static, so every instance shares it; it is written on each call and read by callbackFlash.
	 */
	private static FREContext mContext;
	private Activity activity;
	private String orderInfo;

	
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * results posted from the worker threads are parsed and dispatched there.
	 */
	private Handler mHandler = new Handler() {
		/**
		 * 支付回调
		 */
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				try {
					// Parsing failures and dispatch errors land in the catch below and report
					// ALIPAY_PAY_EXCEOTION.
					AlipayFunsResult payResult = new AlipayFunsResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					
					Log.d(TAG,"支付结果返回码:"+resultStatus);
					Log.d(TAG,"支付结果返回码的含义:"+"9000订单支付成功,8000正在处理中,4000订单支付失败,6001用户中途取消,6002网络连接出错");
					
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) { 
						callbackFlash("ALIPAY_PAY_SUCCESS", "");
					} else if (TextUtils.equals(resultStatus, "4000")) { 
						callbackFlash("ALIPAY_SYSTEM_EXCEPTION", "");
					} else if (TextUtils.equals(resultStatus, "4001")) { 
						callbackFlash("ALIPAY_DATA_UNCORRECT", "");
					} else if (TextUtils.equals(resultStatus, "4003")) { 
						callbackFlash("ALIPAY_USER_UNENABLED", "");
					} else if (TextUtils.equals(resultStatus, "4004")) { 
						callbackFlash("ALIPAY_USER_DISBIND", "");
					} else if (TextUtils.equals(resultStatus, "4005")) { 
						callbackFlash("ALIPAY_BIND_FAILED", "");
					} else if (TextUtils.equals(resultStatus, "4006")) { 
						callbackFlash("ALIPAY_ORDER_FAILED", "");
					} else if (TextUtils.equals(resultStatus, "6000")) { 
						callbackFlash("ALIPAY_ALIPAY_UPDATING", "");
					} else if (TextUtils.equals(resultStatus, "6001")) { 
						callbackFlash("ALIPAY_PAY_CANCEL", "");
					} else if (TextUtils.equals(resultStatus, "6002")) { 
						callbackFlash("ALIPAY_NETWORK_EXCEPTION", "");
					} else {
						// 其它返回码（包括8000）统一按校验失败处理
						callbackFlash("ALIPAY_CHECK_FAILED", "");
					}
				} catch (Exception e) {
					callbackFlash("ALIPAY_PAY_EXCEOTION", "");
					e.printStackTrace();
					Log.e(TAG,"Exception:"+e.toString());
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				/**
				 * 验证返回
				 */
				Log.d(TAG,"支付宝是否可用?" + msg.obj);
				// msg.obj is the boxed boolean posted by check, and true autoboxes for equals.
				if (msg.obj.equals(true))
					callbackFlash("ALIPAY_CHECK_TRUE", "");
				else
					callbackFlash("ALIPAY_CHECK_FALSE", "");
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 接口入口函数 args 0 订单详情
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		mContext=context;
		activity = context.getActivity();
		FREObject result = null;
		try {
			
			// With no argument, args[0] throws; the catch only prints it, and no event is
			// dispatched.
			orderInfo=args[0].getAsString();
			// A null or empty order dispatches ALIPAY_PARTNER_ERROR and starts no payment thread.
			if(orderInfo==null||"".equals(orderInfo)){
				callbackFlash("ALIPAY_PARTNER_ERROR", "");
				Log.e(TAG,"支付宝订单出错！！！");
				return null;
			}
			Log.d(TAG,"部分机型（魅蓝android5.1、三星a7）在检查过程出错，不能发起支付，所以跳过检查。。。");
			pay(orderInfo);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Always null: the payment outcome reaches ActionScript only through status events.
		return result;
	}


	public void pay(final String order) {

		final String payInfo = order;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the payment flow returns, which is why it runs off the
				// calling thread.
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void check() { // 支付宝验证
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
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

	/**
	 * Dispatch is asynchronous, so the event reaches ActionScript listeners after this returns;
	 * every caller passes an empty message.
	 */
	public void callbackFlash(String eventName, String msg) {
		mContext.dispatchStatusEventAsync(eventName, msg);
	}

}
