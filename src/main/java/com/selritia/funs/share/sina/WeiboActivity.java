/*
 * Runs one share through the Weibo client and reports the outcome as WeiboFuns status events.
 * onCreate checks the client and registers the app. init then copies the share fields from the
 * launching intent's extras, and sendWeibo picks the media kind from type. reqMultiMSG builds a
 * message of text plus one attachment and sends it. Any failed step calls finish(), and later
 * steps test isFinishing() so nothing is sent after a failure. The client's reply comes back
 * through onNewIntent to onResponse, which reports the result, brings the app's entry activity
 * forward and closes this one.
 */
package com.selritia.funs.share.sina;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Util;

import java.io.File;

public class WeiboActivity extends Activity implements IWeiboHandler.Response{

	/**
	 * Evaluated once at class load and ends with a separator so a relative imgUrl can be appended
	 * directly, e.g. if the root were /sdcard, imgUrl share/a.png would give /sdcard/share/a.png.
	 */
	private static final String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
	
	
	/**
	 * Share kind from the extras: 2 image, 3 music, 4 video, 5 webpage, 6 voice; any other value
	 * sends nothing.
	 */
	private int type;
	private String text;
	private String imgUrl;
	private String title;
	private String description;
	private String dataUrl;
	private String actionUrl;
	
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String TAG = "WeiboActivity";
	/**
	 * Created in onCreate and then used by checkVersion, reqMultiMSG and onNewIntent.
	 */
	IWeiboAPI mWeiboAPI = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolves the layout by name in the running package; getIdentifier returns 0 when no such
		// layout exists.
		int layoutId = getResources().getIdentifier("normal_activity","layout",getPackageName());
		setContentView(layoutId);
		mWeiboAPI = WeiboSDK.createWeiboAPI(this, APP_KEY);
		
		Log.i(TAG,"appkey");
		
		// finish() only schedules the close and does not return, so a failed check stops here.
		checkVersion();
		if (isFinishing()) {
			return;
		}
		init();
		sendWeibo();
		
	}
	
	private void init(){
		// A missing string key gives null, and a missing type gives 0, which falls to sendWeibo's
		// default branch so nothing is sent.
		Bundle bundle = this.getIntent().getExtras();
		text = bundle.getString("text");
		imgUrl = bundle.getString("imgUrl");
		title = bundle.getString("title");
		description = bundle.getString("description");
		dataUrl = bundle.getString("dataUrl");
		actionUrl = bundle.getString("actionUrl");
		type = bundle.getInt("type");
		
		
	}
	
	private void sendWeibo(){
		// Each case sets exactly one flag, so the message gets text plus one attachment; the
		// parameters run image, webpage, music, video, voice, so type 5 sets the second flag.
		switch (type) {
		case 2:
			reqMultiMSG(true, false, false, false, false);
			break;
			
		case 3:
			reqMultiMSG(false, false, true, false, false);
			break;
			
		case 4:
			reqMultiMSG(false, false, false, true, false);
			break;
			
		case 5:
			reqMultiMSG(false, true, false, false, false);
			break;
			
		case 6:
			reqMultiMSG(false, false, false, false, true);
			break;


		// No finish() is called here, so an unknown type leaves the activity open without sending.
		default:
			break;
		}
	}
	
	/**
	 * Image goes to imageObject while the other kinds share mediaObject, so if several media flags
	 * were true the last assignment (video) would win; sendWeibo only ever sets one.
	 */
	private void reqMultiMSG(boolean hasImage,boolean hasWebpage,boolean hasMusic,boolean hasVideo,boolean hasVoice) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		weiboMessage.textObject = getTextObj();// 设置文本
		
		if (hasImage)
		weiboMessage.imageObject = getImageObj();// 设置图片
		
		if (hasWebpage)
		weiboMessage.mediaObject = getWebpage();
			
		if (hasMusic)
		weiboMessage.mediaObject = getMusicObj();

		if (hasVoice)
		weiboMessage.mediaObject = getVoiceObj();

		if (hasVideo)
		weiboMessage.mediaObject = getVideoObj();

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// Current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// An object that failed its check has finished the activity; nothing is sent then.
		if (isFinishing()) {
			return;
		}
		mWeiboAPI.sendRequest(this, request);
	}
	

	private VideoObject getVideoObj() {
		VideoObject videoObject = new VideoObject();
		// The thumbnail is the launcher icon resolved by name through WeiboFuns.getResourceId, and
		// the cast requires that drawable to be a bitmap; the same steps repeat in each media
		// builder.
		videoObject.identify = Util.generateId();
		videoObject.title = title;
		videoObject.description = description;
		Resources res = getResources();
		Drawable drawable = res.getDrawable(WeiboFuns.getResourceId("drawable.ic_launcher"));
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap thumb = bd.getBitmap();
		videoObject.setThumbImage(thumb);
		videoObject.dataUrl = dataUrl;
		videoObject.actionUrl = actionUrl;
		// Duration is fixed at 10 whatever the shared media is.
		videoObject.duration = 10;
		// On failed arguments the error is reported and the finish stops reqMultiMSG's send.
		if (!videoObject.checkArgs()) {
			WeiboFuns.callbackFlash("SINA_VIDEO_ARGSERROR", "");
			finish();
		}
		return videoObject;
	}

	private VoiceObject getVoiceObj() {
		VoiceObject voiceObject = new VoiceObject();
		voiceObject.identify = Util.generateId();
		voiceObject.title = title;
		voiceObject.description = description;
		Resources res = getResources();
		Drawable drawable = res.getDrawable(WeiboFuns.getResourceId("drawable.ic_launcher"));
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap thumb = bd.getBitmap();
		voiceObject.setThumbImage(thumb);
		voiceObject.actionUrl = actionUrl;
		voiceObject.dataUrl = dataUrl;
		voiceObject.duration = 10;
		if (!voiceObject.checkArgs()) {
			WeiboFuns.callbackFlash("SINA_VOICE_ARGSERROR", "");
			finish();
		}
		return voiceObject;
	}

	private MusicObject getMusicObj() {
		MusicObject musicObject = new MusicObject();
		musicObject.identify = Util.generateId();
		musicObject.title = title;
		musicObject.description = description;
		Resources res = getResources();
		Drawable drawable = res.getDrawable(WeiboFuns.getResourceId("drawable.ic_launcher"));
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap thumb = bd.getBitmap();
		musicObject.setThumbImage(thumb);
		musicObject.actionUrl = actionUrl;
		// Music puts dataUrl in its HD data field rather than a plain data URL.
		musicObject.dataHdUrl = dataUrl;
		musicObject.duration = 10;
		if (!musicObject.checkArgs()) {
			WeiboFuns.callbackFlash("SINA_MUSIC_ARGSERROR", "");
			finish();
		}
		return musicObject;
	}

	private WebpageObject getWebpage() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Util.generateId();
		mediaObject.title = title;
		mediaObject.description = description;
		Resources res = getResources();
		Drawable drawable = res.getDrawable(WeiboFuns.getResourceId("drawable.ic_launcher"));
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap thumb = bd.getBitmap();
		mediaObject.setThumbImage(thumb);
		// A webpage carries only actionUrl; dataUrl is not set for this kind.
		mediaObject.actionUrl = actionUrl;
		if (!mediaObject.checkArgs()) {
			WeiboFuns.callbackFlash("SINA_WEBPAGE_ARGSERROR", "");
			finish();
		}
		return mediaObject;
	}

	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// imgUrl is treated as a path relative to the external storage root.
		imageObject.imagePath = sdcard+imgUrl;
		Log.i(TAG,sdcard+imgUrl);
		if (!imageObject.checkArgs()) {
			WeiboFuns.callbackFlash("SINA_IMAGE_ARGSERROR", "");
			finish();
		}
		return imageObject;
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Prepends a fixed hashtag and a space; a null text becomes the word null through string
		// concatenation.
		textObject.text = "#口语通Android版#"+" "+text;// 设置分享消息
		return textObject;
	}
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The client's reply arrives as a new intent; responseListener decodes it with this
		// activity as the handler, which leads to onResponse.
		mWeiboAPI.responseListener(intent, this);
	}


	private void checkVersion(){
		// Installation is checked before API support, and registerApp runs only when both pass;
		// each failure reports its own code and finishes.
		if (!mWeiboAPI.isWeiboAppInstalled()) {
			WeiboFuns.callbackFlash("SINA_UNINSTALLED", "");
			finish();
			return;
		}

		if (!mWeiboAPI.isWeiboAppSupportAPI()) {
			WeiboFuns.callbackFlash("SINA_SDK_UNSUPPORTED", "");
			finish();
			return;
		}

		mWeiboAPI.registerApp();// 将应用注册到微博客户端
	}
	
	/**
	 * Returns to this app's own AIR entry activity, <package>.AppEntry.
	 */
	private void gotoOrginal(){
		Intent intent= new Intent(); 
		ComponentName cmp=new ComponentName(getPackageName(),getPackageName()+".AppEntry"); 
		intent.setComponent(cmp); 
		startActivity(intent);
		Log.i(TAG,"跳转");
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 each report, return to the entry activity and finish; any other code
		// reports nothing and leaves this activity open.
		switch (baseResp.errCode)
		{
		
		case 0: // success
			Log.i(TAG,"分享成功1");
			WeiboFuns.callbackFlash("SINA_SHARE_SUCCESS", "分享成功");
			gotoOrginal();
			finish();
			break;

		case 1: // cancelled
			Log.i(TAG,"取消分享");
			WeiboFuns.callbackFlash("SINA_SHARE_CANCEL", "取消分享");
			gotoOrginal();
			finish();
			break;
		case 2: // failed

			// On failure the level field carries the client's error message instead of fixed text.
			WeiboFuns.callbackFlash("SINA_SHARE_FAILED", baseResp.errMsg);

			Log.e(TAG,"error-msg: "+ baseResp.errMsg);
			Log.e(TAG,"errorcode: "+ baseResp.errCode);
			gotoOrginal();
			finish();
			break;
		}
	}
	
	
}
