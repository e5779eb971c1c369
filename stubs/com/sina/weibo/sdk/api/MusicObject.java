package com.sina.weibo.sdk.api;

/**
 * Stand-in for Weibo's SDK music object.
 */
public class MusicObject extends BaseMediaObject {

    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
