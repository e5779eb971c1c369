package com.sina.weibo.sdk.api;

/**
 * Stand-in for Weibo's SDK voice object.
 */
public class VoiceObject extends BaseMediaObject {

    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
