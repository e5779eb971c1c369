package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the newer generation of Weibo's SDK response callback.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
