/*
 * Receives WeChat payment callbacks and reports the result to the host side as a status event.
 * onCreate builds the IWXAPI with the pay module's key and hands it the launching intent, and
 * onNewIntent does the same for later intents. onResp acts only on payment responses, mapping the
 * error code to a status string.
 */
package air.com.selritia.zskyt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selritia.funs.pay.mm.WeixinPayFuns;
import com.selritia.funs.pay.mm.WeixinPayMSG;
import com.selritia.funs.utils.ApplicationUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String 	TAG = "WXPayEntryActivity"; 
	
	private IWXAPI 					wxapi;
	private String					APP_KEY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ApplicationUtils.getResourceId(this, "normal_activity", "layout");
		setContentView(layoutId);
		
		APP_KEY = WeixinPayMSG.WX_KEY;
		wxapi = WXAPIFactory.createWXAPI(this, APP_KEY);
		wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
        wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "微信发送请求到第三方onReq:" + req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "微信支付回调代码:" + "errCode="+resp.errCode +",type=" + resp.getType());
		// 5: 微信支付
		if( resp.getType() == 5){
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Log.d(TAG, "支付成功");
				callbackFlash("WX_PAY_SUCCESS", "");
				break;
			case BaseResp.ErrCode.ERR_COMM:
				callbackFlash("WX_PAY_ERROR", "");
				Log.d(TAG, "支付错误\n" +
						"微信文档说明："+
						"可能的原因有签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Log.d(TAG, "支付取消");
				callbackFlash("WX_PAY_CANCEL", "");
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				callbackFlash("WX_ERR_UNSUPPORT", "");
				Log.d(TAG, "未知错误");
				break;
			// Unlisted codes, such as ERR_AUTH_DENIED and ERR_SENT_FAILED, are reported as a
			// cancel, the same as ERR_USER_CANCEL.
			default:
				callbackFlash("WX_PAY_CANCEL", "");
				break;
			}
			// finish is reached only for payment responses; any other type is only logged and
			// leaves the activity open.
			finish();
		}
	}
	
	/**
	 * Requires WeixinPayFuns.mContext to be set before a payment result arrives.
	 */
	private void callbackFlash(String code, String data) {
		//支付结果通知AS方法
		WeixinPayFuns.mContext.dispatchStatusEventAsync(code, data);
	}
}
