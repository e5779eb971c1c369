package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.api.IWeiboAPI;

/**
 * Stand-in for the older generation of Weibo's SDK entry point: makes the API object.
 */
public class WeiboSDK {

    public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboAppClient(context, appKey);
    }
}
