package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

/**
 * Stand-in for Weibo's SDK single sign-on handler. The project only passes activity results to
 * it (and never makes one), so only that call is declared.
 */
public interface SsoHandler {

    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
