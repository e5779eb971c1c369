package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.BaseRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the newer generation of Weibo's SDK share API.
 */
public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    /** The API level Weibo's app supports. */
    int getWeiboAppSupportAPI();

    void registerApp();

    void sendRequest(Activity activity, BaseRequest request);

    /** Sends a request that may need the user to sign in to Weibo first. */
    void sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
            WeiboAuthListener listener);

    /** Hands a response from Weibo's app to the handler; false when the intent carries none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
