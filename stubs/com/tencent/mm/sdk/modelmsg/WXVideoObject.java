package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

/**
 * Stand-in for the WeChat SDK's video object: it needs videoUrl or videoLowBandUrl.
 */
public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
    public String videoLowBandUrl;

    @Override
    public int type() {
        return 4;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(videoUrl) || !TextUtils.isEmpty(videoLowBandUrl);
    }
}
