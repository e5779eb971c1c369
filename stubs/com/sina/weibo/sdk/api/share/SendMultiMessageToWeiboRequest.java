package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the newer generation of Weibo's SDK multi-message request; it is the older one.
 */
public class SendMultiMessageToWeiboRequest extends com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest {
}
