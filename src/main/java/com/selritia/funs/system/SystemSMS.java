package com.selritia.funs.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

/**
 * RECEIVE_SMS: from the first call on, each incoming SMS is dispatched as event RECEIVE_SMS with
 * level {"address":...,"body":...}.
 */
public class SystemSMS implements FREFunction {
	private static final String TAG = "SystemSMS";
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	private static FREContext mContext;
	private static BroadcastReceiver receiver;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Events go to the context that called last; the receiver is registered only once.
		mContext = context;
		try {
			if (receiver == null) {
				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context c, Intent intent) {
						try {
							// A long SMS arrives as several parts in one broadcast.
							SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
							StringBuilder body = new StringBuilder();
							for (SmsMessage message : messages) {
								body.append(message.getMessageBody());
							}
							JSONObject json = new JSONObject();
							json.put("address", messages[0].getOriginatingAddress());
							json.put("body", body.toString());
							Log.d(TAG, "sms:" + json);
							mContext.dispatchStatusEventAsync("RECEIVE_SMS", json.toString());
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "Exception:" + e.toString());
						}
					}
				};
				context.getActivity().getApplicationContext()
						.registerReceiver(receiver, new IntentFilter(SMS_RECEIVED));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return null;
	}
}
