package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Stand-in for Weibo's SDK OAuth 2 access token.
 */
public class Oauth2AccessToken {

    private final String token;

    public Oauth2AccessToken(String token) {
        this.token = token;
    }

    /** Reads the token (OAuth 2 field access_token) of a sign-in answer; null when it has none. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        return new Oauth2AccessToken(bundle.getString("access_token"));
    }

    public String getToken() {
        return token;
    }
}
