package com.selritia.funs.pay.mm;

public class WeixinPayMSG {
	/**
	 * 微信支付KEY, set by WeixinPayFuns and read by WXPayEntryActivity.
	 */
	public static String WX_KEY = "";
}
