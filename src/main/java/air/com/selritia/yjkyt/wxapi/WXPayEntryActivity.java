/*
 * Receives WeChat payment results, passes each one as a status string to the pay callback context,
 * then closes itself. onCreate creates the SDK handle with the pay key and hands it the launching
 * intent; onNewIntent repeats this for later intents, and the SDK responds by calling onReq or
 * onResp.
 */
package air.com.selritia.yjkyt.wxapi;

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

/**
 * 微信支付的回调入口
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI wxapi;

	private String APP_KEY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resid = ApplicationUtils.getResourceId(this, "normal_activity", "layout");
		setContentView(resid);
		// No fallback key is tried here; the pay key is used as it stands.
		APP_KEY = WeixinPayMSG.WX_KEY;
		wxapi = WXAPIFactory.createWXAPI(this, APP_KEY);
		wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest intent before the SDK parses it.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用
	@Override
	public void onReq(BaseReq baseReq) {
		Log.d(TAG, "微信发送请求到第三方onReq:" + baseReq.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "微信支付回调代码:errCode=" + resp.errCode + ",type=" + resp.getType());
		// 5: 支付返回
		if (resp.getType() == 5) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				callbackFlash("WX_ERR_UNSUPPORT","");
				Log.d(TAG, "未知错误");
				break;
			case BaseResp.ErrCode.ERR_COMM:
				callbackFlash("WX_PAY_ERROR","");
				Log.d(TAG, "支付错误\n微信文档说明：可能的原因有签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
				break;
			case BaseResp.ErrCode.ERR_OK:
				Log.d(TAG, "支付成功");
				callbackFlash("WX_PAY_SUCCESS","");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Log.d(TAG, "支付取消");
				callbackFlash("WX_PAY_CANCEL","");
				break;
			default:
				// Any unlisted code falls here, so for example ERR_SENT_FAILED is reported as
				// WX_PAY_CANCEL.
				callbackFlash("WX_PAY_CANCEL","");
				break;
			}
			finish();
		}
	}

	// 支付回调
	private void callbackFlash(String code,String message) {
		// The message is always empty in this activity, and an exception from the dispatch is not
		// caught and leaves onResp.
		WeixinPayFuns.mContext.dispatchStatusEventAsync(code, message);
	}
}
