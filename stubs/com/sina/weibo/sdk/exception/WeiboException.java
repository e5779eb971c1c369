package com.sina.weibo.sdk.exception;

/**
 * Stand-in for Weibo's SDK error.
 */
public class WeiboException extends RuntimeException {
}
