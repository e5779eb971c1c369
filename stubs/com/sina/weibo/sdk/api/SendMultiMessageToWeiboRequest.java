package com.sina.weibo.sdk.api;

import java.io.Serializable;

/**
 * Stand-in for Weibo's SDK request that shares text, an image and one media object together.
 */
public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;

    @Override
    public Serializable content() {
        return multiMessage;
    }
}
