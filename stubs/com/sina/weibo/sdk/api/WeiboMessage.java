package com.sina.weibo.sdk.api;

import java.io.Serializable;

/**
 * Stand-in for Weibo's SDK single message: one object of any kind.
 */
public class WeiboMessage implements Serializable {

    public BaseMediaObject mediaObject;
}
