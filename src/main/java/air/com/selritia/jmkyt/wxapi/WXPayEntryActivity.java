/*
 * Passes the payment result WeChat returns on to WeixinPayFuns as a status event. handleIntent,
 * fed from onCreate or onNewIntent, calls onResp, which maps only type 5 (pay) responses and then
 * closes the activity.
 */
package air.com.selritia.jmkyt.wxapi;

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

	private static final String TAG = "WXPayEntryActivity";
	

    private IWXAPI wxapi;
    private String APP_KEY;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = ApplicationUtils.getResourceId(this, "normal_activity", "layout");
        setContentView(id);

        APP_KEY=WeixinPayMSG.WX_KEY;

        wxapi = WXAPIFactory.createWXAPI(this, APP_KEY);
        wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is reused, the new intent replaces the old one so getIntent matches
        // the result being handled.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    	Log.d(TAG, "微信发送请求到第三方onReq:"+req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "微信支付回调代码:errCode="+resp.errCode+",type="+resp.getType());
        // 5: pay response
        if (resp.getType() == 5) {
        	// Per BaseResp.ErrCode: 0 success, -1 general error, -2 user cancel, -5 unsupported;
        	// every other code is sent as WX_PAY_CANCEL.
        	switch (resp.errCode) {
			case -5:
				callbackFlash("WX_ERR_UNSUPPORT", "");
				Log.d(TAG, "未知错误");
				break;
			case -2:
				Log.d(TAG, "支付取消");
				callbackFlash("WX_PAY_CANCEL", "");
				break;
			case -1:
				callbackFlash("WX_PAY_ERROR", "");
				Log.d(TAG, "支付错误\n微信文档说明：可能的原因有签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
				break;
			case 0:
				Log.d(TAG, "支付成功");
				callbackFlash("WX_PAY_SUCCESS", "");
				break;
			default:
				callbackFlash("WX_PAY_CANCEL", "");
				break;
			}
            // Non-pay responses skip this and only get logged, so the activity stays open.
            finish();
        }
    }
    
    /**
     * Hands the status code and an empty level to dispatchStatusEventAsync on WeixinPayFuns'
     * static mContext.
     */
    private void callbackFlash(String code,String level){
        WeixinPayFuns.mContext.dispatchStatusEventAsync(code, level);
    }
}
