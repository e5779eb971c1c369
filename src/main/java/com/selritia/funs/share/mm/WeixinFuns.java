/*
 * Receives an AIR native-extension call, copies its positional arguments into instance fields, and
 * resolves an app id. It then registers that id with the SDK and sends one share or profile-jump
 * request chosen by the type code. call must fill the fields before any share method runs, because
 * those methods read fields and take no parameters. The resolved id goes into both APP_KEY and
 * WeixinMSG.WX_KEY. Argument and install problems go back to the AIR side as asynchronous status
 * events through the stored FREContext.
 */
package com.selritia.funs.share.mm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * All request data lives in instance fields, so one instance handles one call at a time. The
 * static mContext and APP_KEY keep whatever the most recent call set.
 */
public class WeixinFuns implements FREFunction {
	private static final String TAG = "WeixinFuns";
	public static String APP_KEY;
	public static FREContext mContext;
	private Context context;
	
	/**
	 * A new API object is created on every call, bound to that call's app id.
	 */
	IWXAPI wxapi;
	
	/**
	 * type  模块功能
	 */
	private int type;
	
	/**
	 * True selects the timeline scene; false selects a chat session. All five share methods apply
	 * it the same way.
	 */
	private boolean isPYQ = false;
	/**
	 * Read from argument 8 in both branches of call. A null or empty value makes call fall back to
	 * the package-name lookup.
	 */
	private String wxKey;
	
	/******************** 分享接口参数********************/
	private String text; //分享的文字
	/**
	 * shareImage treats this as a path relative to the external storage root. shareVideo and
	 * shareMusic pass it to decodeFile as a complete path.
	 */
	private String imgUrl; //分享的图片，分享图片时使用
	private String title; //分享的标题
	private String description;
	/**
	 * Its role depends on the type: the page URL for web pages, and the low-band URL for video
	 * (preferred) and music (fallback).
	 */
	private String actionUrl; //点击分享内容后的要打开的链接地址
	/**
	 * Used as the music URL when non-empty, and as the video URL only when actionUrl is empty.
	 */
	private String dataUrl;//点击分享内容后的要直接播放的音频地址
	
	/******************** 打开公众帐号所需参数********************/
	private String OriginalID; //公众帐号的id
	private String extMsg; //扩展消息
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(TAG, "进入微信分享");
		mContext = context;
		// The activity serves as the Android Context for the package name, drawable resources and
		// the SDK factory.
		this.context = mContext.getActivity();
		
		try {
			String packageName = this.context.getPackageName();
			
			type = args[0].getAsInt();
			
			// Codes 6 and below read arguments 1 to 8 at fixed positions, while code 10 reads only
			// 1, 2 and 8. Any other code reads nothing, so the fields keep the previous call's
			// values.
			if(type <= WeixinMSG.WX_SHARE_VOICE){
				text = args[1].getAsString();
				imgUrl = args[2].getAsString();
				title = args[3].getAsString();
				description = args[4].getAsString();
				actionUrl = args[5].getAsString();
				dataUrl = args[6].getAsString();
				isPYQ = args[7].getAsBool();
				wxKey = args[8].getAsString();
				Log.d(TAG, "type:"+type+"\ntext:"+text+"\nimgUrl:"+imgUrl+"\ntitle:"+title 
						+"\ndescription:"+description+"\nactionUrl:"+actionUrl+"\ndataUrl:"+dataUrl 
						+"\nisPYQ:"+isPYQ+"\nwxKey:"+wxKey);
			}else if(type == WeixinMSG.WX_BIZPROFILE){
				OriginalID = args[1].getAsString();
				extMsg = args[2].getAsString();
				wxKey = args[8].getAsString();
				Log.d(TAG, "type:"+type+"\nOriginalID:"+OriginalID+"\nextMsg:"+extMsg);
			}
			
			APP_KEY = wxKey;
			// Example: an empty argument 8 in the app "air.com.selritia.dgkyt" gives the DGKYT id
			// from getLocalwxKey.
			if(APP_KEY == null || APP_KEY.isEmpty()){
				APP_KEY = getLocalwxKey(packageName);
			}
			
			//将wx key赋值给WeixinMSG的变量
			WeixinMSG.WX_KEY = APP_KEY;
			
			Log.d(TAG, "packageName:"+packageName+",wxKey:"+APP_KEY);
			wxapi = WXAPIFactory.createWXAPI(this.context, APP_KEY, false);
			checkAppSupport();
			//将该app注册到微信
			wxapi.registerApp(APP_KEY);
			//发送分享
			sendShare();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception："+e.getMessage());
		}
		
		return null;
	}
	
	
	//根据apk包名获取wx_key
	private String getLocalwxKey(String packageName){
		// This initial value is returned for any package not listed. It equals the ydt case.
		String wxkey = "YOUR_WX_APP_ID_YDT";
		switch (packageName) {
		case "air.com.selritia.ClassTeaching":
			wxkey = "YOUR_WX_APP_ID_CLASSTEACHING";
			break;
		case "air.com.selritia.dgkyt":
			wxkey = "YOUR_WX_APP_ID_DGKYT";
			break;
		case "air.com.selritia.hainankyt":
			wxkey = "YOUR_WX_APP_ID_HAINANKYT";
			break;
		case "air.com.selritia.hykyt":
			wxkey = "YOUR_WX_APP_ID_HYKYT";
			break;
		case "air.com.selritia.jmkyt":
			wxkey = "YOUR_WX_APP_ID_JMKYT";
			break;
		case "air.com.selritia.yjkyt":
			wxkey = "YOUR_WX_APP_ID_YJKYT";
			break;
		case "air.com.selritia.ydt":
			wxkey = "YOUR_WX_APP_ID_YDT";
			break;
		case "air.com.selritia.zskyt":
			wxkey = "YOUR_WX_APP_ID_ZSKYT";
			break;
		default:
			break;
		}
		return wxkey;
	}
	
	
	private void checkAppSupport(){
		Log.d(TAG, "checkAppSupport WXAppSupportAPI:"+wxapi.getWXAppSupportAPI());
		// The early return means at most one event is dispatched: a missing app is reported and
		// the API-support check is skipped.
		if(!wxapi.isWXAppInstalled()){
			callbackFlash(WeixinMSG.WX_UNINSTALLED,"");
			return;
		}
		if(!wxapi.isWXAppSupportAPI()){
			callbackFlash(WeixinMSG.WX_APP_UNSUPPORT,"");
		}
	}
	
	
	private void sendShare(){
		// Code 6 has no case and falls to default, which only logs. Code 10 never sends a share
		// message and opens a profile instead.
		switch (type) {
			case WeixinMSG.WX_SHARE_TEXT:
				shareText();
				break;
			case WeixinMSG.WX_SHARE_IMAGE:
				shareImage();
				break;
			case WeixinMSG.WX_SHARE_MUSIC:
				shareMusic();
				break;
			case WeixinMSG.WX_SHARE_VIDEO:
				shareVideo();
				break;
			case WeixinMSG.WX_SHARE_WEBPAGE:
				shareWebPage();
				break;
			case WeixinMSG.WX_BIZPROFILE:
				gotoBizProfile(OriginalID,extMsg); //关注公众号
				break;
			default:
				Log.i(TAG, "sendShare type超出范围了");
		}
	}
	
	//分享网页
	private void shareWebPage(){
		Log.d(TAG, "shareWebPage begin");
		WXWebpageObject wxmediaObj = new WXWebpageObject();
		wxmediaObj.webpageUrl = actionUrl;
		boolean isArgsRight = wxmediaObj.checkArgs();
		Log.d(TAG, "shareWebPage isArgsRight:"+isArgsRight);
		
		if(isArgsRight == false){
			callbackFlash(WeixinMSG.WX_WEBPAGE_ARGSERROR,"");
			return;
		}
		
		WXMediaMessage msg = new WXMediaMessage(wxmediaObj);
		msg.title = title;
		msg.description = description;
		// The thumbnail here is always the launcher icon, found by name through the FREContext
		// resource lookup rather than from imgUrl.
		Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), mContext.getResourceId("drawable.ic_launcher"));
		msg.thumbData = WeixinUtil.bmpToByteArray(bmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
		
		Log.d(TAG, "shareWebPage end");
	}
	
	
	//分享视频
	private void shareVideo(){
		Log.d(TAG, "shareVideo begin");
		WXVideoObject wxmediaObj = new WXVideoObject();
		//高清视频dataUrl，低清视频actionUrl
		if(actionUrl!=null && actionUrl.length()>0){
			wxmediaObj.videoLowBandUrl = actionUrl;
		}else{
			wxmediaObj.videoUrl = dataUrl;
		}
		
		boolean isArgsRight = wxmediaObj.checkArgs();
		Log.d(TAG, "shareVideo isArgsRight:"+isArgsRight);
		if(isArgsRight == false){
			callbackFlash(WeixinMSG.WX_VIDEO_ARGSERROR,"");
			return;
		}
		
		WXMediaMessage msg = new WXMediaMessage(wxmediaObj);
		msg.title = title;
		msg.description = description;
		Log.d(TAG,"shareVideo 有图片"+imgUrl);
		
		Bitmap bmp = null;
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		// That null is then passed to bmpToByteArray.
		if(imgUrl != null && imgUrl.length()>0){
			Log.d(TAG,"shareVideo 有图片"+imgUrl);
			bmp = BitmapFactory.decodeFile(imgUrl);
			Log.d(TAG,"shareVideo 有图片"+imgUrl);
		}else{
			bmp = BitmapFactory.decodeResource(this.context.getResources(), mContext.getResourceId("drawable.ic_launcher"));
			Log.d(TAG,"shareVideo 没有图片，用自带图片");
		}
		
		msg.thumbData = WeixinUtil.bmpToByteArray(bmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = msg;
		req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
		
		Log.d(TAG, "shareVideo end");
	}
	
	
	//分享音乐
	private void shareMusic(){
		Log.d(TAG, "shareMusic begin");
		WXMusicObject music = new WXMusicObject();
		//播放音乐dataUrl，低清音乐actionUrl
		if(dataUrl != null && dataUrl.length()>0){
			music.musicUrl = dataUrl;
		}else{
			music.musicLowBandUrl = actionUrl;
		}
		boolean isArgsRight = music.checkArgs();
		Log.d(TAG, "shareMusic isArgsRight:"+isArgsRight);
		if(isArgsRight == false){
			callbackFlash(WeixinMSG.WX_MUSIC_ARGSERROR,"");
			return;
		}
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = title;
		msg.description = description;
		Log.d(TAG,"shareMusic 有图片"+imgUrl);
		Bitmap bmp = null;
		if(imgUrl != null && imgUrl.length()>0){
			Log.d(TAG,"shareMusic 有图片"+imgUrl);
			bmp = BitmapFactory.decodeFile(imgUrl);
			Log.d(TAG,"shareMusic 有图片"+imgUrl);
		}else{
			bmp = BitmapFactory.decodeResource(this.context.getResources(), mContext.getResourceId("drawable.ic_launcher"));
			Log.d(TAG,"shareMusic 没有图片，用自带图片");
		}
		
		msg.thumbData = WeixinUtil.bmpToByteArray(bmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		Log.d(TAG,"shareMusic musicObj"+music.type()+music.musicUrl+music.musicLowBandUrl+msg.title+msg.description);
		req.message = msg;
		req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
		
		Log.d(TAG, "shareMusic end");
	}
	
	
	//分享图片
	private void shareImage(){
		Log.d(TAG, "shareImage begin");
		WXImageObject imgObj = new WXImageObject();
		// Example: imgUrl "share/a.png" becomes the external storage root plus "/share/a.png". A
		// null imgUrl becomes the text "null" on the end of the path.
		String imgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + imgUrl;
		imgObj.setImagePath(imgPath);
		
		boolean isArgsRight= imgObj.checkArgs();
		Log.d(TAG, "shareImage isArgsRight:"+isArgsRight);
		if(isArgsRight == false){
			callbackFlash(WeixinMSG.WX_IMAGE_ARGSERROR,"");
			return;
		}
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		Bitmap bmp = BitmapFactory.decodeFile(imgPath);
		// Squashed to 150x150 whatever the aspect ratio. The full-size bitmap is recycled only
		// after the scaled copy exists, and only when the copy is another bitmap (a 150x150
		// image is returned as it is).
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		if(thumbBmp != bmp){
			bmp.recycle();
		}
		msg.thumbData = WeixinUtil.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
		
		Log.d(TAG, "shareImage end");
	}
	
	
	//分享文字
	private void shareText(){
		Log.d(TAG, "shareText begin");
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		
		//分享文本
		boolean isArgsRight = textObj.checkArgs();
		Log.d(TAG, "shareText isArgsRight:"+isArgsRight);
		if(isArgsRight == false){
			callbackFlash(WeixinMSG.WX_TEXT_ARGSERROR,"");
			return;
		}
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// Text messages carry a description but no title or thumbnail.
		msg.description = description;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
		
		Log.d(TAG, "shareText end");
	}
	
	
	/*
	 * 关注公众号
	 */
	private void gotoBizProfile(String OriginalID,String extMsg){
		Log.d(TAG, "gotoBizProfile begin");
		
		// Only null is replaced. An empty OriginalID or extMsg is sent as it is.
		if(extMsg == null)
			extMsg = "关注公众号";
		if(OriginalID == null)
			OriginalID = "YOUR_WX_ORIGINAL_ID";
		
		Log.d(TAG, "gotoBizProfile OriginalID:"+OriginalID+",extMsg:"+extMsg);
		
		JumpToBizProfile.Req req = new JumpToBizProfile.Req();
		req.toUserName = OriginalID; // 公众号原始ID
		req.profileType = JumpToBizProfile.JUMP_TO_NORMAL_BIZ_PROFILE; //普通公众号
		req.extMsg = extMsg;	//扩展消息
		Log.d(TAG, "gotoBizProfile req.checkArgs():"+req.checkArgs()+",req.getType():"+req.getType());
		wxapi.sendReq(req);
		
		Log.d(TAG, "gotoBizProfile end");
	}
	
	
	private String buildTransaction(final String type){
		// The type prefix is joined to the current millisecond count, so "img" at 12345 ms gives
		// "img12345". A null type gives the bare count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
	/**
	 * Used for both width and height, so thumbnails from shareImage are always square.
	 */
	private static final int THUMB_SIZE = 150;
	
	private void callbackFlash(String event , String msg) {
		// Every caller in this class passes an empty string as the second argument (the status
		// level), so the event code alone carries the result.
		mContext.dispatchStatusEventAsync(event, msg);
	}
}
