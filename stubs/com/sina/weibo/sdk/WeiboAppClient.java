package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.BaseRequest;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the client behind both generations of Weibo's SDK API: it asks the package manager
 * about Weibo's app and hands it requests with intents; Weibo's app answers by starting the caller
 * again with the response extras of {@link BaseResponse}.
 */
public class WeiboAppClient implements IWeiboAPI, IWeiboShareAPI {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_REGISTER = "com.sina.weibo.sdk.action.REGISTER";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    public static final String EXTRA_APP_KEY = "weibo.appKey";
    public static final String EXTRA_TRANSACTION = "weibo.transaction";
    /** The request's message: a WeiboMessage or a WeiboMultiMessage. */
    public static final String EXTRA_MESSAGE = "weibo.message";
    /** The activity Weibo's app answers to. */
    public static final String EXTRA_CALLER = "weibo.caller";
    public static final String EXTRA_REDIRECT_URL = "weibo.redirectUrl";
    public static final String EXTRA_SCOPE = "weibo.scope";
    public static final String EXTRA_TOKEN = "weibo.token";

    private final Context context;
    private final String appKey;

    public WeiboAppClient(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    private PackageInfo weiboApp() {
        try {
            return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return weiboApp() != null;
    }

    /** The API level of Weibo's app is its version code; -1 when it is not installed. */
    @Override
    public int getWeiboAppSupportAPI() {
        PackageInfo info = weiboApp();
        return info == null ? -1 : info.versionCode;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return getWeiboAppSupportAPI() > 0;
    }

    @Override
    public void registerApp() {
        context.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(WEIBO_PACKAGE)
                .putExtra(EXTRA_APP_KEY, appKey));
    }

    @Override
    public void sendRequest(Activity activity, BaseRequest request) {
        activity.startActivity(shareIntent(activity, request));
    }

    /**
     * The request goes out with the sign-in settings and token. The sign-in that would answer the
     * listener is not part of this stand-in.
     */
    @Override
    public void sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
            WeiboAuthListener listener) {
        activity.startActivity(shareIntent(activity, request)
                .putExtra(EXTRA_APP_KEY, authInfo.appKey)
                .putExtra(EXTRA_REDIRECT_URL, authInfo.redirectUrl)
                .putExtra(EXTRA_SCOPE, authInfo.scope)
                .putExtra(EXTRA_TOKEN, token));
    }

    private Intent shareIntent(Activity activity, BaseRequest request) {
        return new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE)
                .putExtra(EXTRA_APP_KEY, appKey)
                .putExtra(EXTRA_TRANSACTION, request.transaction)
                .putExtra(EXTRA_MESSAGE, request.content())
                .putExtra(EXTRA_CALLER, activity.getComponentName());
    }

    @Override
    public boolean responseListener(Intent intent, IWeiboHandler.Response handler) {
        if (!BaseResponse.isResponse(intent)) {
            return false;
        }
        handler.onResponse(new BaseResponse(intent));
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent,
            com.sina.weibo.sdk.api.share.IWeiboHandler.Response handler) {
        if (!BaseResponse.isResponse(intent)) {
            return false;
        }
        handler.onResponse(new com.sina.weibo.sdk.api.share.BaseResponse(intent));
        return true;
    }
}
