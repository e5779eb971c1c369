package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for Weibo's SDK sign-in settings: the app key, the redirect page and the scope.
 */
public class AuthInfo {

    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
