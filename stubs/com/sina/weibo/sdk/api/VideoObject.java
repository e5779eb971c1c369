package com.sina.weibo.sdk.api;

/**
 * Stand-in for Weibo's SDK video object.
 */
public class VideoObject extends BaseMediaObject {

    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
