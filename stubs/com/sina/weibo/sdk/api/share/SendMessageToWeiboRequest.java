package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.BaseRequest;
import com.sina.weibo.sdk.api.WeiboMessage;

import java.io.Serializable;

/**
 * Stand-in for Weibo's SDK request that shares a single message.
 */
public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;

    @Override
    public Serializable content() {
        return message;
    }
}
