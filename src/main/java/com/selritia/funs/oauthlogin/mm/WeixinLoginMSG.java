package com.selritia.funs.oauthlogin.mm;

public class WeixinLoginMSG {
	/**
	 * 微信登录KEY, set by WeixinLoginFuns. WXEntryActivity prefers it to WeixinMSG.WX_KEY once it
	 * is no longer empty.
	 */
	public static String WX_KEY = "";
}
