package com.sina.weibo.sdk.api;

import java.io.Serializable;

/**
 * Stand-in for the base of Weibo's SDK share requests (both generations).
 */
public abstract class BaseRequest {

    /** Identifies the request. */
    public String transaction;

    /** The message the request hands to Weibo's app. */
    public abstract Serializable content();
}
