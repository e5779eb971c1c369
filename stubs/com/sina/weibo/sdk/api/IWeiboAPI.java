package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the older generation of Weibo's SDK share API.
 */
public interface IWeiboAPI {

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    void registerApp();

    void sendRequest(Activity activity, BaseRequest request);

    /** Hands a response from Weibo's app to the handler; false when the intent carries none. */
    boolean responseListener(Intent intent, IWeiboHandler.Response handler);
}
