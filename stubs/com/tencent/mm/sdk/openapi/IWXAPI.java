package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK's API object. WeChat is the package com.tencent.mm on the device:
 * a request that passes its check goes to that package as an intent carrying EXTRA_APP_ID and
 * the request (EXTRA_REQ); WeChat answers by starting the app's entry activity with
 * EXTRA_RESP_TYPE, EXTRA_ERR_CODE and, for a login, EXTRA_CODE.
 */
public class IWXAPI {
    public static final String WX_PACKAGE = "com.tencent.mm";
    /** Lowest WeChat version (versionCode) the stand-in supports. */
    public static final int MIN_SUPPORT_API = 1;
    public static final String EXTRA_APP_ID = "wx_app_id";
    public static final String EXTRA_REQ = "wx_req";
    public static final String EXTRA_RESP_TYPE = "wx_resp_type";
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_CODE = "wx_code";

    private final Context context;
    private String appId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        this.appId = appId;
        return isWXAppInstalled();
    }

    public void unregisterApp() {
        appId = null;
    }

    public boolean isWXAppInstalled() {
        return getWXAppSupportAPI() >= 0;
    }

    /** The installed WeChat's versionCode, -1 without WeChat. */
    @SuppressWarnings("deprecation")
    public int getWXAppSupportAPI() {
        try {
            return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public boolean isWXAppSupportAPI() {
        return getWXAppSupportAPI() >= MIN_SUPPORT_API;
    }

    public boolean sendReq(BaseReq req) {
        if (!req.checkArgs() || !isWXAppInstalled()) {
            return false;
        }
        Intent intent = new Intent().setPackage(WX_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_REQ, req);
        context.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
            return false;
        }
        int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
        BaseResp resp;
        if (type == SendAuth.TYPE) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            resp = auth;
        } else {
            resp = new BaseResp(type);
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        handler.onResp(resp);
        return true;
    }
}
