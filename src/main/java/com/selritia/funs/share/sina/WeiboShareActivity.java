/*
 * Shares content to Weibo: it reads what to share from the launching intent's extras, checks that
 * the Weibo client can take the share, builds a Weibo message and hands it to the client, then
 * reports the result through callbackFlash. onCreate runs checkWeiboSupport, then initShareData,
 * then sendShare, which picks the flags for sendMessage; that chooses sendMultiMessage or
 * sendSingleMessage, and both build their parts with the get*Obj methods. The fields set by
 * initShareData are shared state read by every builder, so they must be filled before any message
 * is built. A builder whose object fails checkArgs reports an error event and calls finish(), and
 * both senders check isFinishing() so nothing is sent after that. The client's answer comes back
 * through onNewIntent, or through onCreate after the activity is recreated, into
 * handleWeiboResponse, which calls onResponse to report and close.
 */
package com.selritia.funs.share.sina;

import air.com.selritia.ydt.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.selritia.funs.utils.ApplicationUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse can call back onResponse on this
 * activity.
 */
public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {
	private static final String TAG = "WeiboShareActivity";
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Chooses between sending straight to the client (SHARE_CLIENT) and the path that sends with
	 * authorization info and a stored token (SHARE_ALL_IN_ONE); checkWeiboSupport, sendMessage and
	 * sendMultiMessage all branch on it.
	 */
	private int mShareType;
	/**
	 * Only read in onActivityResult, which forwards the result only while this is non-null.
	 */
	private SsoHandler mSsoHandler;
	/** 授权信息 */
	static final String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog," + "invitation_write";
	/** 应用的APP_KEY */
	static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * 应用的回调页
	 */
	static final String REDIRECT_URL = "http://www.sina.com";
	/** 分享的文本 */
	private String text;
	/** 描述图片 */
	private String imgUrl;
	/** 图片名称 */
	private String title;
	/** 分享的描述信息 */
	private String description;
	/** 音／视频文件的数据url */
	private String dataUrl;
	/** 音／视频文件的访问url */
	private String actionUrl;
	/**
	 * 分享的类型 1：文本     2：图片     3：音乐     4：视频    5：网页   6：音频
	 */
	private int type;
	/**
	 * Static prefix ending in a path separator; getImageObj appends imgUrl to it, so imgUrl is
	 * read as a path relative to external storage, e.g. prefix + "pic.png".
	 */
	private static String sdcard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取布局
		final int layoutId = ApplicationUtils.getResourceId(this, "normal_activity", "layout");
		setContentView(layoutId);

		// Must be set before checkWeiboSupport, which requires SHARE_CLIENT to report support.
		mShareType = SHARE_CLIENT;

		// 1. 初始化微博的分享SDK
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);

		// 2. 注册微博
		mWeiboShareAPI.registerApp();

		// 3. 注意：当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
		// 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
		// 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		if (savedInstanceState != null) {
			// After the system recreates this activity, the pending result from the Weibo client
			// is delivered only through this call. The share went out before, so it is not sent
			// again.
			mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
			return;
		}

		//------------------------------------------------------------------------
		// 以下是分享的逻辑代码
		//------------------------------------------------------------------------
		if (checkWeiboSupport()) {
			// Comes before sendShare because the builders read the fields this fills in.
			initShareData();
			sendShare();
		} else {
			// For a missing or too old client, checkWeiboSupport has already sent the matching
			// event before the activity closes.
			finish();
		}
	}

	/**
	 * 检测微博是否支持，目前是客户端支持的情况下，根据微博分享的方式，有的功能需要本地支持.其它情况微博
	 * 不支持，
	 * @return 假如微博支持返回true，否则返回false
	 */
	private boolean checkWeiboSupport() {
		// 检查微博应用是否安装
		boolean isWeiboAppInstalled = mWeiboShareAPI.isWeiboAppInstalled();
		boolean isWeiboAppSupportAPI = mWeiboShareAPI.isWeiboAppSupportAPI();

		// All three must hold, so with SHARE_ALL_IN_ONE this is false even when the client is
		// installed and supports the API.
		boolean isAllSupport = isWeiboAppInstalled && isWeiboAppSupportAPI && mShareType == SHARE_CLIENT;
		Log.d(TAG, "checkWeiboSupport isWeiboAppInstalled:" + isWeiboAppInstalled + ",isWeiboAppSupportAPI:" + isWeiboAppSupportAPI + ",isAllSupport:" + isAllSupport);
		if (isAllSupport) {
			return true;
		} else {
			if (!isWeiboAppInstalled) {
				Log.e(TAG, "checkWeiboSupport 没有安装微博客户端");
				// 通知前台没有微博客户端
				callbackFlash("SINA_UNINSTALLED", "");
			} else {
				// With the client installed but mShareType not SHARE_CLIENT, neither branch runs
				// and false is returned without any event.
				if ((mShareType == SHARE_CLIENT) && !isWeiboAppSupportAPI) {
					// 微博客户端版本不支持 SDK 分享
					Log.e(TAG, "checkWeiboSupport 不支持微博客户端版本");
					// 通知前台不支持微博客户端版本
					callbackFlash("SINA_SDK_UNSUPPORTED", "");
				}
			}
		}

		return false;
	}

	/**
	 * 初始化分享的数据，构建分享内容
	 */
	private void initShareData() {
		Log.d(TAG, "initShareData begin");
		// Precondition: the launching intent must carry extras, since the calls below read from
		// this bundle directly.
		Bundle bundle = getIntent().getExtras();
		text = bundle.getString("text");
		imgUrl = bundle.getString("imgUrl");
		title = bundle.getString("title");
		description = bundle.getString("description");
		// 音／视频文件的数据url
		dataUrl = bundle.getString("dataUrl");
		// 音／视频文件的访问url
		actionUrl = bundle.getString("actionUrl");
		// 当前分享的类型，包括文字，描述图片，网页，音乐，视频，音频
		type = bundle.getInt("type");
		Log.d(TAG,
				"type:" + type + "\ntext:" + text + "\nimgUrl:" + imgUrl + "\ntitle:" + title
						+ "\nactionUrl:" + actionUrl + "\ndescription:" + description + "\ndataUrl:"
						+ dataUrl);
		// 取得sdcard路径
		sdcard = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		Log.d(TAG, "initShareData end");
	}

	/**
	 * 请根据请求的信息来完成微博的分享，当前支持发送单一消息，或者使用整合分享的方式发送消息（整合需要通过SSO授权）。
	 */
	private void sendShare() {
		// Text is always included; each type adds at most one more part. For example, type 2 sends
		// text and an image, while type 7 or a missing type sends text only.
		switch (type) {
		case 1: // 文本
			sendMessage(true, false, false, false, false, false);
			break;
		case 2: // 图片
			sendMessage(true, true, false, false, false, false);
			break;
		case 3: // 音乐
			sendMessage(true, false, false, true, false, false);
			break;
		case 4: // 视频
			sendMessage(true, false, false, false, true, false);
			break;
		case 5: // 网页
			sendMessage(true, false, true, false, false, false);
			break;
		case 6: // 音频
			// The voice flag only reaches sendMultiMessage; sendSingleMessage takes no voice
			// parameter, so on a client below 10351 type 6 sends just the text.
			sendMessage(true, false, false, false, false, true);
			break;
		default:
			sendMessage(true, false, false, false, false, false);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * 
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，
	 * 支持同时分享多条消息，同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	 * 
	 * 
	 * @param hasText 分享的内容是否有文本，true：有，false：无
	 * @param hasImage 分享的内容是否有图片，true：有，false：无
	 * @param hasWebpage 分享的内容是否有网页，true：有，false：无
	 * @param hasMusic 分享的内容是否有音乐，true：有，false：无
	 * @param hasVideo 分享的内容是否有视频，true：有，false：无
	 * @param hasVoice 分享的内容是否有声音，true：有，false：无
	 */
	private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVideo, boolean hasVoice) {
		Log.d(TAG, "sendMessage begin");
		if (mShareType == SHARE_CLIENT) {
			// Checked again here because the send path can be reached without the check in
			// checkWeiboSupport; without API support, the activity closes and no event is sent.
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				// Clients reporting 10351 or more take several parts in one message; e.g. 10350
				// falls to sendSingleMessage, which keeps only one part.
				if (supportApi >= 10351) {
					sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
					Log.d(TAG, "sendMessage end");
				} else {
					sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
					Log.d(TAG, "sendMessage end");
				}
			} else {
				Log.d(TAG, "sendMessage 微博客户端不支持分享或微博客户端是非官方版本。");
				finish();
			}
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
			Log.d(TAG, "sendMessage end");
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。可以同时分享文本、图片以及其它媒体资源中的一种。
	 * 
	 * @param hasText
	 *            分享的内容是否有文本，true：有，false：无
	 * @param hasImage
	 *            分享的内容是否有图片，true：有，false：无
	 * @param hasWebpage
	 *            分享的内容是否有网页，true：有，false：无
	 * @param hasMusic
	 *            分享的内容是否有音乐，true：有，false：无
	 * @param hasVideo
	 *            分享的内容是否有视频，true：有，false：无
	 * @param hasVoice
	 *            分享的内容是否有声音，true：有，false：无
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
			boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		Log.d(TAG, "sendMultiMessage begin");
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// The text and image have their own slots, but every media kind shares mediaObject, so if
		// several media flags were set the last one assigned (voice, then video, music, webpage)
		// would win; sendShare sets at most one.
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}
		if (hasWebpage) {
			weiboMessage.mediaObject = getWebpageObj();
		}
		if (hasMusic) {
			weiboMessage.mediaObject = getMusicObj();
		}
		if (hasVideo) {
			weiboMessage.mediaObject = getVideoObj();
		}
		if (hasVoice) {
			weiboMessage.mediaObject = getVoiceObj();
		}
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// An object that failed its check has finished the activity; nothing is sent then.
		if (isFinishing()) {
			return;
		}
		// 3. 发送请求消息到微博，唤起微博分享界面
		if (mShareType == SHARE_CLIENT) {
			Log.d(TAG, "sendMultiMessage SHARE_CLIENT");
			// The client's answer arrives later through onNewIntent and onResponse, not as a
			// return value.
			mWeiboShareAPI.sendRequest(this, request);
		} else if (mShareType == SHARE_ALL_IN_ONE) {
			Log.d(TAG, "sendMultiMessage SHARE_ALL_IN_ONE");
			AuthInfo authInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
			// With no saved token, the empty string is passed; the log below shows only whether a
			// token exists, never its value.
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			Log.d(TAG, "sendMultiMessage hasToken:" + (token != null && token.length() > 0));
			mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
				}

				@Override
				public void onComplete(Bundle bundle) {
					// Saves the token from a finished authorization so that the next
					// readAccessToken call in a later share finds it.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
					Log.d(TAG, "sendMultiMessage onAuthorizeComplete");
				}

				@Override
				public void onCancel() {
					// Cancelling authorization reports the same event as cancelling in the client,
					// then closes the activity.
					callbackFlash("SINA_SHARE_CANCEL", "");
					finish();
				}
			});
			Log.d(TAG, "sendMultiMessage end");
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 以用户可以分享文本、图片、网页、音乐、视频中的一种，但不可以分享文本和图片等多种。
	 * 
	 * @see {@link #sendMultiMessage} sendMultiMessage 方法则可以同时分享。
	 * 
	 * @param hasText
	 *            分享的内容是否有文本，true：有，false：无
	 * @param hasImage
	 *            分享的内容是否有图片，true：有，false：无
	 * @param hasWebpage
	 *            分享的内容是否有网页，true：有，false：无
	 * @param hasMusic
	 *            分享的内容是否有音乐，true：有，false：无
	 * @param hasVideo
	 *            分享的内容是否有视频，true：有，false：无
	 */
	private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
			boolean hasMusic, boolean hasVideo) {
		Log.d(TAG, "sendSingleMessage begin");
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		// WeiboMessage has only one mediaObject slot, so each later flag overwrites the earlier
		// one; type 2 sets text and then image, and only the image is sent.
		if (hasText) {
			weiboMessage.mediaObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.mediaObject = getImageObj();
		}
		if (hasWebpage) {
			weiboMessage.mediaObject = getWebpageObj();
		}
		if (hasMusic) {
			weiboMessage.mediaObject = getMusicObj();
		}
		if (hasVideo) {
			weiboMessage.mediaObject = getVideoObj();
		}
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		// An object that failed its check has finished the activity; nothing is sent then.
		if (isFinishing()) {
			return;
		}
		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
		Log.d(TAG, "sendSingleMessage end");
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		Log.d(TAG, "getTextObj begin");
		TextObject textObject = new TextObject();
		// A fixed hashtag goes in front of the text; if the "text" extra is missing, string
		// concatenation appends the word "null".
		textObject.text = "#口语通Android版#" + text;
		Log.d(TAG, "getTextObj text:" + textObject.text);
		Log.d(TAG, "getTextObj end");
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		Log.d(TAG, "getImageObj begin");
		ImageObject imageObject = new ImageObject();
		// Built by plain concatenation, so a missing imgUrl gives the prefix followed by "null".
		imageObject.imagePath = sdcard + imgUrl;
		imageObject.title = title;
		imageObject.description = description;
		// 设置 Bitmap 类型的图片
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ApplicationUtils.getDrawableId(this, "ic_launcher"));
		imageObject.setImageObject(bitmap);
		boolean isArgsRight = imageObject.checkArgs();
		Log.d(TAG, "getImageObj isArgsRight:" + isArgsRight);
		// finish() only schedules closing; the caller sees it and sends nothing.
		if (!isArgsRight) {
			callbackFlash("SINA_IMAGE_ARGSERROR", "");
			finish();
		}
		Log.d(TAG, "getImageObj end");
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		Log.d(TAG, "getWebpageObj begin");
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID is generated on every call, so each share has a new identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;
		// 设置缩略图
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = actionUrl;
		// defaultText reuses the description, so the same extra fills both fields.
		mediaObject.defaultText = description;
		boolean isArgsRight = mediaObject.checkArgs();
		Log.d(TAG, "getWebpageObj isArgsRight:" + isArgsRight);
		if (!isArgsRight) {
			callbackFlash("SINA_WEBPAGE_ARGSERROR", "");
			finish();
		}
		Log.d(TAG, "getWebpageObj end");
		return mediaObject;
	}

	/**
	 * 创建多媒体（音乐）消息对象。
	 * 
	 * @return 多媒体（音乐）消息对象。
	 */
	private MusicObject getMusicObj() {
		Log.d(TAG, "getMusicObj begin");
		// 创建媒体消息
		MusicObject musicObject = new MusicObject();
		musicObject.identify = Utility.generateGUID();
		musicObject.title = title;
		musicObject.description = description;

		// 设置缩略图
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		musicObject.setThumbImage(bitmap);
		musicObject.actionUrl = actionUrl;
		musicObject.dataUrl = dataUrl;
		// Standard and HD data both point to the single dataUrl extra, and the duration is the
		// fixed value 10 set below.
		musicObject.dataHdUrl = dataUrl;
		musicObject.duration = 10;
		musicObject.defaultText = description;
		boolean isArgsRight = musicObject.checkArgs();
		Log.d(TAG, "getMusicObj isArgsRight:" + isArgsRight);
		if (!isArgsRight) {
			callbackFlash("SINA_MUSIC_ARGSERROR", "");
			finish();
		}
		Log.d(TAG, "getMusicObj end");
		return musicObject;
	}

	/**
	 * 创建多媒体（视频）消息对象。
	 * 
	 * @return 多媒体（视频）消息对象。
	 */
	private VideoObject getVideoObj() {
		Log.d(TAG, "getVideoObj begin");
		// 创建媒体消息
		VideoObject videoObject = new VideoObject();
		videoObject.identify = Utility.generateGUID();
		videoObject.title = title;
		videoObject.description = description;
		// 设置缩略图
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		ByteArrayOutputStream os = null;
		// Encodes the thumbnail as JPEG at quality 85 to log its byte length; if that throws, the
		// error is logged and the object is still built with the bitmap.
		try {
			// 压缩缩略图并记录其大小
			os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
			byte[] thumbBytes = os.toByteArray();
			Log.d(TAG, "getVideoObj kksize:" + thumbBytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getVideoObj put thumb failed");
			LogUtil.e("Weibo.BaseMediaObject", "put thumb failed");
		} finally {
			// The stream is closed in finally so it is closed whether the compression succeeded or
			// not.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The thumbnail given to the object is the decoded bitmap itself, not the JPEG bytes made
		// above.
		videoObject.setThumbImage(bitmap);
		videoObject.actionUrl = actionUrl;
		videoObject.dataUrl = dataUrl;
		videoObject.dataHdUrl = dataUrl;
		videoObject.duration = 10;
		videoObject.defaultText = description;
		boolean isArgsRight = videoObject.checkArgs();
		Log.d(TAG, "getVideoObj isArgsRight:" + isArgsRight);
		if (!isArgsRight) {
			callbackFlash("SINA_VIDEO_ARGSERROR", "");
			finish();
		}
		Log.d(TAG, "getVideoObj end");
		return videoObject;
	}

	/**
	 * 创建多媒体（音频）消息对象。
	 * 
	 * @return 多媒体（音频）消息对象。
	 */
	private VoiceObject getVoiceObj() {
		Log.d(TAG, "getVoiceObj begin");
		// 创建媒体消息
		VoiceObject voiceObject = new VoiceObject();
		voiceObject.identify = Utility.generateGUID();
		voiceObject.title = title;
		voiceObject.description = description;

		// 设置缩略图
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// Same thumbnail, URLs, fixed duration and default text as music and video; only the event
		// name on failure differs.
		voiceObject.setThumbImage(bitmap);
		voiceObject.actionUrl = actionUrl;
		voiceObject.dataUrl = dataUrl;
		voiceObject.dataHdUrl = dataUrl;
		voiceObject.duration = 10;
		voiceObject.defaultText = description;
		boolean isArgsRight = voiceObject.checkArgs();
		Log.d(TAG, "getVoiceObj isArgsRight:" + isArgsRight);
		if (!isArgsRight) {
			callbackFlash("SINA_VOICE_ARGSERROR", "");
			finish();
		}
		Log.d(TAG, "getVoiceObj end");
		return voiceObject;
	}

	/**
	 * 接收微博客户端返回的分享结果，并通知调用方。
	 * 
	 * @param baseResp 微博返回的数据对象
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		Log.d(TAG, "微博回调：errCode:" + baseResp.errCode + ",errMsg:" + baseResp.errMsg);
		// Only codes 0, 1 and 2 are handled; any other code sends no event and leaves the activity
		// open.
		switch (baseResp.errCode) {
		case 0: // 成功
			callbackFlash("SINA_SHARE_SUCCESS", "分享成功");
			finish();
			break;
		case 1: // 取消
			callbackFlash("SINA_SHARE_CANCEL", "取消分享");
			finish();
			break;
		case 2: // 失败
			// The client's error message is passed on as the event content, so the caller sees why
			// the share failed.
			callbackFlash("SINA_SHARE_FAILED", baseResp.errMsg);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * @see {@link Activity#onActivityResult}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 把分享结果回调给调用方
	 * @param name 回调的事件名
	 * @param content 回调传递的内容
	 */
	public void callbackFlash(String name, String content) {
		// Every event in this class goes through here to the static WeiboFuns.callbackFlash, so
		// events from checks, builders and responses all reach the caller the same way.
		WeiboFuns.callbackFlash(name, content);
	}
}
