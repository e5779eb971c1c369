package com.sina.weibo.sdk.api;

import android.text.TextUtils;

/**
 * Stand-in for Weibo's SDK text object.
 */
public class TextObject extends BaseMediaObject {

    public String text;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(text);
    }
}
