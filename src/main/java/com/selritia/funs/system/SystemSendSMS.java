package com.selritia.funs.system;

import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;

/**
 * SMS: sends the text args[1] to the number args[0], in parts when it is long. Returns false and
 * sends nothing when either is empty.
 */
public class SystemSendSMS implements FREFunction {
	private static final String TAG = "SystemSendSMS";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			String number = args[0].getAsString();
			String text = args[1].getAsString();
			Log.d(TAG, "number:" + number + ",text:" + text);
			if (TextUtils.isEmpty(number) || TextUtils.isEmpty(text)) {
				return FREObject.newObject(false);
			}
			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> parts = sms.divideMessage(text);
			if (parts.size() > 1) {
				sms.sendMultipartTextMessage(number, null, parts, null, null);
			} else {
				sms.sendTextMessage(number, null, text, null, null);
			}
			result = FREObject.newObject(true);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception:" + e.toString());
		}
		return result;
	}
}
