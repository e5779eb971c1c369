/*
 * Receives the results WeChat sends back after a share or login request and forwards them as named
 * status events to the share or login extension context. onCreate picks an app id, preferring the
 * login key over the share key, builds an IWXAPI with it and hands it the launching intent.
 * onNewIntent does the same for later intents, so the SDK calls back onReq or onResp on this
 * activity. onResp maps each errCode to an event string, sends it through shareCallbackFlash or
 * loginCallbackFlash, and then closes the activity.
 */
package air.com.selritia.dgkyt.wxapi;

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
	private final static String TAG = "WXEntryActivity";

	private IWXAPI wxapi;
	/**
	 * Static, so a value chosen by one instance carries over to later ones; if both keys are empty
	 * in onCreate it is not reassigned and keeps the earlier value, or null if nothing was ever
	 * assigned.
	 */
	private static String APP_KEY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id is looked up at runtime by its name and resource type through
		// ApplicationUtils, not through a compiled R field.
		int id = ApplicationUtils.getResourceId(this, "normal_activity",
				"layout");
		setContentView(id);
		// The login key wins whenever it is not the empty string; the share key is used only when
		// the login key is empty.
		if(!"".equals(WeixinLoginMSG.WX_KEY)){
			APP_KEY = WeixinLoginMSG.WX_KEY;
		}else if(!"".equals(WeixinMSG.WX_KEY)){
			APP_KEY = WeixinMSG.WX_KEY;
		}

		wxapi = WXAPIFactory.createWXAPI(this, APP_KEY, false);
		// Passing the launching intent here is what triggers the first onReq or onResp callback.
		wxapi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent; the wxapi built in
		// onCreate is reused, so onCreate must already have run.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		try{
			Log.d(TAG,"微信发送请求到第三方onReq:"+req.getType());
			// The switch has no cases, so every request type falls to default and is only logged.
			switch(req.getType()){
				default:
					break;
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		try{
			Log.d(TAG, "微信回调代码:errCode=" + resp.errCode + ",type=" + resp.getType());
			// A type other than 2 or 1 dispatches no event but still reaches finish().
			if(2 == resp.getType()){//分享
				// Unsupported, send-failed and unknown codes all become WX_SHARE_FAILED; only
				// denied, cancel and OK get their own share events, each with an empty message.
				switch(resp.errCode){
					case BaseResp.ErrCode.ERR_UNSUPPORT://不支持错误
						Log.d(TAG,"微信分享-不支持错误");
						shareCallbackFlash("WX_SHARE_FAILED","");
		                break;
	                case BaseResp.ErrCode.ERR_AUTH_DENIED://认证被否决
	                	shareCallbackFlash("WX_AUTH_DENIED","");
		                Log.d(TAG,"微信分享-不能授权");
		                break;
	                case BaseResp.ErrCode.ERR_SENT_FAILED://发送失败
	                	Log.d(TAG,"微信分享-发送失败");
	                	shareCallbackFlash("WX_SHARE_FAILED","");
		                break;
	                case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
	                	shareCallbackFlash("WX_SHARE_CANCEL","");
	                	Log.d(TAG,"微信分享-用户取消");
		                break;			                	
                    case BaseResp.ErrCode.ERR_OK:
                    	Log.d(TAG,"微信分享-成功");
                    	shareCallbackFlash("WX_SHARE_SUCCESS","");
                    	break;
                    default:
                    	Log.d(TAG,"微信分享-未知失败");
                    	shareCallbackFlash("WX_SHARE_FAILED","");
                    	break;
				}
			}else if(1 == resp.getType()){//登录
				switch(resp.errCode){
					case BaseResp.ErrCode.ERR_UNSUPPORT://不支持错误
						Log.d(TAG,"微信登录-不支持");
						loginCallbackFlash("WX_UNSUPPORT","");
		                break;
	                case BaseResp.ErrCode.ERR_AUTH_DENIED://认证被否决
	                	loginCallbackFlash("WX_AUTH_DENIED","");
		                Log.d(TAG,"微信登录-不能授权");
		                break;
	                case BaseResp.ErrCode.ERR_SENT_FAILED://发送失败
	                	Log.d(TAG,"微信登录-发送失败");
	                	loginCallbackFlash("WX_SENT_FAILED","");
		                break;
	                case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
	                	loginCallbackFlash("WX_LOGIN_CANCEL","");
	                	Log.d(TAG,"微信登录-用户取消");
		                break;			                	
                    case BaseResp.ErrCode.ERR_OK:
                    	Log.d(TAG,"微信登录-成功");
                    	// The cast relies on a type 1 response being a SendAuth.Resp; its code
                    	// field is the only non-empty message sent here. If the cast throws, the
                    	// catch logs it and finish() is skipped.
                    	String code = ((SendAuth.Resp)resp).code;
                    	Log.d(TAG,"code received");
                    	loginCallbackFlash("WX_LOGIN_SUCCESS",code);
                    	break;
                    default:
                    	Log.d(TAG,"微信登录-未知失败");
                    	loginCallbackFlash("WX_ERR_COMM","");
                    	break;
				}
			}
			// Because finish() sits inside the try, an exception thrown above it leaves the
			// activity open.
			finish();
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * Both helpers pass the event name and message to dispatchStatusEventAsync on a static
	 * context: WeixinFuns.mContext for shares and WeixinLoginFuns.mContext for logins. That field
	 * must be set before a result arrives.
	 */
	private void shareCallbackFlash(String event,String msg) {
		WeixinFuns.mContext.dispatchStatusEventAsync(event, msg);
	}
	private void loginCallbackFlash(String event,String msg) {
		WeixinLoginFuns.mContext.dispatchStatusEventAsync(event, msg);
	}

}
