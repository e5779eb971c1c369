/*
 * Receives the results WeChat returns for share and login requests and forwards each one, as a
 * status string and message, to one of two callback contexts. onCreate builds the SDK handle from
 * whichever configured key is non-empty and passes it the launching intent, and onNewIntent does
 * the same for later intents. The SDK then calls onReq or onResp here. onResp picks the share or
 * login branch by response type, maps the error code to a status, dispatches it and closes the
 * activity.
 */
package air.com.selritia.ydt.wxapi;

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

/**
 * 微信分享和微信登录的回调入口
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler  {

	private static final String TAG = "WXEntryActivity";
	
	/**微信*/
	private IWXAPI wxapi;  
	
	/**
	 * Static, so it outlives each instance: if both configured keys are empty, it keeps the value
	 * set by an earlier instance, or null if none ran.
	 */
	private static String APP_KEY;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        // The layout id is resolved by resource name at runtime, not through a compiled R
        // constant.
        int resid = ApplicationUtils.getResourceId(this, "normal_activity", "layout"); 
		setContentView(resid);
		// The login key is preferred when both keys are set.
		if(!"".equals(WeixinLoginMSG.WX_KEY)){
			APP_KEY = WeixinLoginMSG.WX_KEY;
		}else if(!"".equals(WeixinMSG.WX_KEY)){
			APP_KEY = WeixinMSG.WX_KEY;
		}
		// The third argument, false, turns off the SDK's signature check.
		wxapi = WXAPIFactory.createWXAPI(this, APP_KEY,false);  
        wxapi.handleIntent(getIntent(), this);
    } 
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Stores the new intent so getIntent returns it rather than the one that first launched
	    // the activity; handleIntent then parses it and calls back onReq or onResp.
	    setIntent(intent);
	    wxapi.handleIntent(intent, this);
	}

	//请求回调
	@Override
	public void onReq(BaseReq req) {
		try {
			Log.d(TAG, "微信发送请求到第三方onReq:" + req.getType());
			// Only a default branch exists, so every request type is just logged.
			switch (req.getType()) {
			default:
				break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//响应回调
	@Override
	public void onResp(BaseResp resp) {
		try {
			Log.d(TAG,"微信回调代码:errCode=" + resp.errCode + ",type=" + resp.getType());
			// A response whose type is neither 1 nor 2 skips both branches but still reaches
			// finish.
			if(2 == resp.getType()){//分享返回
		         switch (resp.errCode) {  
		        	case BaseResp.ErrCode.ERR_OK :
		        		Log.d(TAG,"微信分享-成功") ;
		        		shareCallbackFlash("WX_SHARE_SUCCESS","");
		        		break;
		        	case BaseResp.ErrCode.ERR_USER_CANCEL:
		        		shareCallbackFlash("WX_SHARE_CANCEL","");
		        		Log.d(TAG,"微信分享-用户取消") ;
		        		break;  
		        	case BaseResp.ErrCode.ERR_AUTH_DENIED :
		        		shareCallbackFlash("WX_AUTH_DENIED","");
		        		Log.d(TAG,"微信分享-不能授权") ;
		        		break;  
		        	case BaseResp.ErrCode.ERR_UNSUPPORT :
		        		Log.d(TAG,"微信分享-不支持错误") ;
		        		// Unsupported, send-failure and any unlisted code all report the same
		        		// WX_SHARE_FAILED status.
		        		shareCallbackFlash("WX_SHARE_FAILED","");
		        		break;
		        	case BaseResp.ErrCode.ERR_SENT_FAILED :
		        		Log.d(TAG,"微信分享-发送失败") ;
		        		shareCallbackFlash("WX_SHARE_FAILED","");
		        		break;  
		        	default :
		        		Log.d(TAG,"微信分享-未知失败") ;
		        		shareCallbackFlash("WX_SHARE_FAILED","");
		        		break;  
		        }
			} else if(1 == resp.getType()){//登录返回
		         switch (resp.errCode) {  
		        	case BaseResp.ErrCode.ERR_OK :
		        	    Log.d(TAG,"微信登录-成功") ;
		        	    // Only this branch sends a non-empty message: the authorization code, read
		        	    // after casting to SendAuth.Resp.
		        	    final String code = ((SendAuth.Resp) resp).code;
		        	    loginCallbackFlash("WX_LOGIN_SUCCESS",code);
		        		break;
		        	case BaseResp.ErrCode.ERR_USER_CANCEL:
		        		loginCallbackFlash("WX_LOGIN_CANCEL","");
		        		Log.d(TAG,"微信登录-用户取消") ;
		        		break;  
		        	case BaseResp.ErrCode.ERR_AUTH_DENIED :
		        		loginCallbackFlash("WX_AUTH_DENIED","");
		        		Log.d(TAG,"微信登录-不能授权") ;
		        		break;  
		        	case BaseResp.ErrCode.ERR_UNSUPPORT :
		        		Log.d(TAG,"微信登录-不支持") ;
		        		loginCallbackFlash("WX_UNSUPPORT","");
		        		break;
		        	case BaseResp.ErrCode.ERR_SENT_FAILED :
		        		Log.d(TAG,"微信登录-发送失败") ;
		        		loginCallbackFlash("WX_SENT_FAILED","");
		        		break;
		        	default :
		        		Log.d(TAG,"微信登录-未知失败") ;
		        		loginCallbackFlash("WX_ERR_COMM","");
		        		break;
		        }
			}
	        // Runs after every handled response; an exception thrown earlier skips it and is only
	        // printed.
	        finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//分享回调
	private void shareCallbackFlash(String code,String message) {
		// The login path dispatches through WeixinLoginFuns instead, so the shared WX_AUTH_DENIED
		// string reaches a different context depending on the branch.
		WeixinFuns.mContext.dispatchStatusEventAsync(code, message);
	}
	
	/** 登录回调 */
	private void loginCallbackFlash(String code,String message) {
		WeixinLoginFuns.mContext.dispatchStatusEventAsync(code, message);
	}
	
}
