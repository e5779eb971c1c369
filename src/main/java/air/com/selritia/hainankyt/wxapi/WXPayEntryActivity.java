/*
 * Handles WeChat payment results by sending each as a named status event to the context in
 * WeixinPayFuns. onCreate creates an IWXAPI with WeixinPayMSG.WX_KEY and gives it the launching
 * intent, and onNewIntent gives it any later one. The SDK then calls onResp, which converts the
 * errCode to an event and finishes the activity.
 */
package air.com.selritia.hainankyt.wxapi;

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
	
	private final static String TAG = "WXPayEntryActivity";
	private IWXAPI wxapi;
	private String APP_KEY;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		int id = ApplicationUtils.getResourceId(this, "normal_activity",
				"layout");
		setContentView(id);
		// The pay key is taken as is, without an empty-string check.
		APP_KEY = WeixinPayMSG.WX_KEY;

		wxapi = WXAPIFactory.createWXAPI(this, APP_KEY);
		wxapi.handleIntent(this.getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent up to date, and the wxapi from onCreate handles the new
		// intent.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are logged and otherwise ignored.
		Log.d(TAG,"微信发送请求到第三方onReq:"+req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		// Once logged, only type 5 responses are processed; any other type sends nothing and
		// leaves the activity open.
		Log.d(TAG, "微信支付回调代码:errCode=" + resp.errCode + ",type=" + resp.getType());
		// 5: pay response
		if(resp.getType() == 5){
			// Example mapping: 0 sends WX_PAY_SUCCESS; -2 or any unlisted code sends
			// WX_PAY_CANCEL; -5 sends WX_ERR_UNSUPPORT; -1 sends WX_PAY_ERROR. All messages are
			// empty.
			switch(resp.errCode){
                case -2://用户取消
                	Log.d(TAG,"支付取消");
                	callbackFlash("WX_PAY_CANCEL","");
	                break;			                	
                case 0:
                	Log.d(TAG,"支付成功");
                	callbackFlash("WX_PAY_SUCCESS","");
                	break;
                case -5:
					callbackFlash("WX_ERR_UNSUPPORT","");
					Log.d(TAG,"未知错误");
					break;
                case -1:
                	callbackFlash("WX_PAY_ERROR","");
                	Log.d(TAG,"支付错误\n微信文档说明：可能的原因有签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
                	break;
				default:
					callbackFlash("WX_PAY_CANCEL","");
					break;
			}
			finish();
		}
	}

	/**
	 * Dispatches through the static WeixinPayFuns.mContext, which has to be set before a payment
	 * result arrives.
	 */
	private void callbackFlash(String event,String msg) {
		WeixinPayFuns.mContext.dispatchStatusEventAsync(event, msg);
	}

}
