package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

/**
 * Stand-in for the WeChat SDK's text object; an empty text cannot be sent.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public int type() {
        return 1;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(text);
    }
}
