/*
 * Relays the results WeChat sends back after a share or a login, as status events for the rest of
 * the app. onCreate and onNewIntent both hand the incoming intent to the SDK's handleIntent, which
 * calls onReq or onResp on this activity. onResp picks the event set by response type (2 for a
 * share, 1 for an auth), maps the error code to a status string, sends it through the share or
 * login context, then closes the activity.
 */
package air.com.selritia.hykyt.wxapi;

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
    private static final String TAG = "WXEntryActivity";
    private IWXAPI wxapi;
    
    /**
     * Static, so the chosen key is shared by every instance and survives between launches; if both
     * keys are empty, neither assignment runs and the earlier value stays.
     */
    private static String APP_KEY;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is looked up by resource name at run time through ApplicationUtils.
        int id = ApplicationUtils.getResourceId(this, "normal_activity", "layout");
        setContentView(id);
        
        // Prefer the login app key, fall back to the share app key
        if(!"".equals(WeixinLoginMSG.WX_KEY)) {
            APP_KEY=WeixinLoginMSG.WX_KEY;
        } else if(!"".equals(WeixinMSG.WX_KEY)) {
            APP_KEY=WeixinMSG.WX_KEY;
        }
        
        // Passing false turns off the SDK's app signature check; handleIntent then parses the
        // launch intent and calls back onReq or onResp.
        wxapi = WXAPIFactory.createWXAPI(this, APP_KEY, false);
        wxapi.handleIntent(getIntent(), this);
    }
     
     @Override
     protected void onNewIntent(Intent intent) {
         super.onNewIntent(intent);
         // Storing the new intent keeps getIntent in step with the call being handled when WeChat
         // reuses this activity.
         setIntent(intent);
         wxapi.handleIntent(intent, this);
     }
    

    /**
     * 接收来自微信的请求
     */
    @Override
    public void onReq(BaseReq req) {
        try {
            Log.d(TAG, "微信发送请求到第三方onReq:"+req.getType());
            // No request type has its own case, so every request is only logged.
            switch (req.getType()) {
            default:
                break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 接收来自微信的回调
     */
    @Override
    public void onResp(BaseResp resp) {
        try {
            // Only types 2 and 1 send an event; any other type sends nothing but still reaches
            // finish().
            Log.d(TAG, "微信回调代码:errCode="+resp.errCode+",type="+resp.getType());
            // 2: share message response
            if(2==resp.getType()){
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
            // 1: auth (login) response
            } else if(1==resp.getType()){
                switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Log.d(TAG, "微信登录-成功");
                    // The cast to SendAuth.Resp is reached only for type 1, and the auth code
                    // travels in the level argument, so the listener reads it from the level
                    // rather than the code.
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
            // If anything above throws, the catch prints it and this call is skipped, leaving the
            // activity open.
            finish();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards code and level to dispatchStatusEventAsync on WeixinFuns' static mContext; the
     * login helper uses WeixinLoginFuns instead, so share and login events reach separate
     * contexts.
     */
    private void shareCallbackFlash(String code,String level){
        WeixinFuns.mContext.dispatchStatusEventAsync(code, level);
    }
    private void loginCallbackFlash(String code,String level){
        WeixinLoginFuns.mContext.dispatchStatusEventAsync(code, level);
    }
}
