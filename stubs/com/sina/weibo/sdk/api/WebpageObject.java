package com.sina.weibo.sdk.api;

/**
 * Stand-in for Weibo's SDK webpage object.
 */
public class WebpageObject extends BaseMediaObject {
}
