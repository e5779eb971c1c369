package com.sina.weibo.sdk.api;

import android.content.Intent;

/**
 * Stand-in for Weibo's SDK share response (older generation, and the base of the newer one): Weibo's
 * app answers with an intent holding these extras. errCode 0 success, 1 cancelled, 2 failed.
 */
public class BaseResponse {

    public static final String EXTRA_ERR_CODE = "weibo.errCode";
    public static final String EXTRA_ERR_MSG = "weibo.errMsg";

    public int errCode;
    public String errMsg;

    public BaseResponse(Intent intent) {
        errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
    }

    public static boolean isResponse(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ERR_CODE);
    }
}
