/*
 * Constants shared with WeixinFuns: integer type codes read from the first call argument, and
 * status-event strings sent back to AIR. WX_KEY is mutable and is overwritten on each call.
 */
package com.selritia.funs.share.mm;

public class WeixinMSG {
	/**
	 * 微信KEY
	 */
	public static String WX_KEY = "";
	
	/**
	 * type  模块功能
	 */
	public static final int WX_SHARE_TEXT = 1;			// 分享文字
	public static final int WX_SHARE_IMAGE = 2;			// 分享图片
	public static final int WX_SHARE_MUSIC = 3;			// 分享音乐
	public static final int WX_SHARE_VIDEO = 4;			// 分享视频
	public static final int WX_SHARE_WEBPAGE = 5;			// 分享网页
	public static final int WX_SHARE_VOICE = 6;			// 分享语音
	/**
	 * 10 is above WX_SHARE_VOICE, so call's "type <= WX_SHARE_VOICE" test sends it to the profile
	 * branch instead of the share branch.
	 */
	public static final int WX_BIZPROFILE = 10; 			// 打开公众号
	
	public static final String WX_SHARE_SUCCESS = "WX_SHARE_SUCCESS";// 分享成功
	
	public static final String WX_SHARE_CANCEL = "WX_SHARE_CANCEL";		// 分享取消

	public static final String WX_SHARE_FAILED = "WX_SHARE_FAILED";		// 分享失败
	
	/**
	 * Same string as WX_UNINSTALLED, so a listener cannot tell the two apart. WeixinFuns
	 * dispatches WX_UNINSTALLED.
	 */
	public static final String WX_APP_UNINSTALLED = "WX_UNINSTALLED";		//未安装
	
	public static final String WX_UNINSTALLED = "WX_UNINSTALLED";		//未安装
	
	public static final String WX_APP_UNSUPPORT = "WX_APP_UNSUPPORT"; 		//不支持
	
	public static final String WX_TEXT_ARGSERROR = "WX_TEXT_ARGSERROR";	//分享文字参数出错
	
	public static final String WX_IMAGE_ARGSERROR = "WX_IMAGE_ARGSERROR";	//分享图片参数出错
	
	public static final String WX_WEBPAGE_ARGSERROR = "WX_WEBPAGE_ARGSERROR"; //分享网页参数出错
	
	public static final String WX_VIDEO_ARGSERROR = "WX_VIDEO_ARGSERROR";	//分享视频参数出错
	
	public static final String WX_MUSIC_ARGSERROR = "WX_MUSIC_ARGSERROR";	//分享音乐参数出错

}
