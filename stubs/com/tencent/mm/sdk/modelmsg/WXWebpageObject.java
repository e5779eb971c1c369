package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

/**
 * Stand-in for the WeChat SDK's web page object; an empty webpageUrl cannot be sent.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public int type() {
        return 5;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(webpageUrl);
    }
}
