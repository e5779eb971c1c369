package com.sina.weibo.sdk.api.share;

import android.content.Context;

import com.sina.weibo.sdk.WeiboAppClient;

/**
 * Stand-in for the newer generation of Weibo's SDK entry point: makes the share API object.
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboAppClient(context, appKey);
    }
}
