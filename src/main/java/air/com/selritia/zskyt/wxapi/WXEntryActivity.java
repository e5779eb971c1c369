/*
 * Receives WeChat SDK callbacks for sharing and login and turns each response into a status event
 * for the host side. onCreate picks the app key, builds the IWXAPI and passes it the launching
 * intent, and onNewIntent repeats that for later intents. onResp maps the error code of a share or
 * login response to a status string, sends it through that module's context, then closes the
 * activity.
 */
package air.com.selritia.zskyt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selritia.funs.oauthlogin.mm.WeixinLoginFuns;
import com.selritia.funs.oauthlogin.mm.WeixinLoginMSG;
import com.selritia.funs.share.mm.WeixinFuns;
import com.selritia.funs.share.mm.WeixinMSG;
import com.selritia.funs.utils.ApplicationUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String 	TAG = "WXEntryActivity"; 
	
	private IWXAPI 					wxapi= null;
	/**
	 * Static, so it outlives the activity; when both configured keys are empty it keeps whatever
	 * an earlier instance set, or null on the first one.
	 */
	private static String			APP_KEY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ApplicationUtils.getResourceId(this, "normal_activity", "layout");
		setContentView(layoutId);
		
		// The login key is checked first, so when both modules hold a non-empty key the login one
		// is used.
		if (!"".equals(WeixinLoginMSG.WX_KEY)) {
			APP_KEY = WeixinLoginMSG.WX_KEY;
		}else if (!"".equals(WeixinMSG.WX_KEY)) {
			APP_KEY = WeixinMSG.WX_KEY;
		}
		wxapi = WXAPIFactory.createWXAPI(this, APP_KEY, false);		
		// The SDK reads the intent and calls back onReq or onResp on this activity.
		wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Storing the new intent keeps getIntent in step with the one just handled.
		setIntent(intent);
        wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		try {
			Log.d(TAG, "微信发送请求到第三方onReq:" + req.getType());
			switch (req.getType()) {
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		try {
			Log.d(TAG, "微信回调代码:" + "errCode="+resp.errCode +",type=" + resp.getType());
			// 2: 分享消息, 1: 授权登录
			if (2 == resp.getType()) {
		
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					Log.d(TAG, "微信分享-成功");
					shareCallbackFlash("WX_SHARE_SUCCESS", "");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					shareCallbackFlash("WX_SHARE_CANCEL", "");
					Log.d(TAG, "微信分享-用户取消");
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					shareCallbackFlash("WX_AUTH_DENIED", "");
					Log.d(TAG, "微信分享-不能授权");
					break;
				// Send failure, unsupported and unknown codes all report the same WX_SHARE_FAILED
				// status, unlike the login branch, which keeps them apart.
				case BaseResp.ErrCode.ERR_SENT_FAILED:
					Log.d(TAG, "微信分享-发送失败");
					shareCallbackFlash("WX_SHARE_FAILED", "");
					break;
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					Log.d(TAG, "微信分享-不支持错误");
					shareCallbackFlash("WX_SHARE_FAILED", "");
					break;
				default:
					Log.d(TAG, "微信分享-未知失败");
					shareCallbackFlash("WX_SHARE_FAILED", "");
					break;
				}
			}else if (1 == resp.getType()) {
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					Log.d(TAG, "微信登录-成功");
					// Only a successful login response is cast to SendAuth.Resp, and its code is
					// the only non-empty data sent.
					String code = ((SendAuth.Resp) resp).code;
					Log.d(TAG, "code received");
					loginCallbackFlash("WX_LOGIN_SUCCESS", code);
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					loginCallbackFlash("WX_LOGIN_CANCEL", "");
					Log.d(TAG, "微信登录-用户取消");
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					loginCallbackFlash("WX_AUTH_DENIED", "");
					Log.d(TAG, "微信登录-不能授权");
					break;
				case BaseResp.ErrCode.ERR_SENT_FAILED:
					Log.d(TAG, "微信登录-发送失败");
					loginCallbackFlash("WX_SENT_FAILED", "");
					break;
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					Log.d(TAG, "微信登录-不支持");
					loginCallbackFlash("WX_UNSUPPORT", "");
					break;
				default:
					Log.d(TAG, "微信登录-未知失败");
					loginCallbackFlash("WX_ERR_COMM", "");
					break;
				}
			}
			// Runs for every response type, not just 1 and 2, so the activity closes once any
			// response is handled unless an exception skips it.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs WeixinFuns.mContext to be set beforehand; login results go through WeixinLoginFuns
	 * instead.
	 */
	private void shareCallbackFlash(String code, String data) {
		//分享结果通知AS方法
		WeixinFuns.mContext.dispatchStatusEventAsync(code, data);
	}
	
	private void loginCallbackFlash(String code, String data) {
		//登录结果通知AS方法
		WeixinLoginFuns.mContext.dispatchStatusEventAsync(code, data);
	}
}
