package com.selritia.funs.pay.mm;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the order for WEIXINPAY "21" from the order server.
 */
public class WeixinOrderInfo {
	private static final String TAG = "WeixinOrderInfo";

	/**
	 * 订单服务器地址, on this machine by default.
	 */
	public static String ORDER_URL = "http://127.0.0.1:8080/order";

	/**
	 * The server's order JSON, or its error answer. A failed fetch gives
	 * {"retcode":-1,"retmsg":...}, which WeixinPayFuns treats as an error.
	 */
	public JSONObject getNetOrderInfo() {
		try {
			Log.d(TAG, "获取订单:" + ORDER_URL);
			HttpURLConnection conn = (HttpURLConnection) new URL(ORDER_URL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "Exception：" + e.toString());
			JSONObject error = new JSONObject();
			try {
				error.put("retcode", -1);
				error.put("retmsg", e.toString());
			} catch (Exception ignored) {
			}
			return error;
		}
	}
}
