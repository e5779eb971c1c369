package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

/**
 * Stand-in for the WeChat SDK's music object: it needs musicUrl or musicLowBandUrl.
 */
public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicLowBandUrl;

    @Override
    public int type() {
        return 3;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(musicUrl) || !TextUtils.isEmpty(musicLowBandUrl);
    }
}
