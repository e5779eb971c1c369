package com.sina.weibo.sdk.api;

import java.io.Serializable;

/**
 * Stand-in for Weibo's SDK multi-message: text, an image and one media object.
 */
public class WeiboMultiMessage implements Serializable {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
