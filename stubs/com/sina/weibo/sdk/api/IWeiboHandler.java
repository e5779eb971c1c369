package com.sina.weibo.sdk.api;

/**
 * Stand-in for the older generation of Weibo's SDK response callback.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
