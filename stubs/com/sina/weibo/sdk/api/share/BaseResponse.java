package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * Stand-in for the newer generation of Weibo's SDK share response; it reads the same extras as the
 * older one.
 */
public class BaseResponse extends com.sina.weibo.sdk.api.BaseResponse {

    public BaseResponse(Intent intent) {
        super(intent);
    }
}
