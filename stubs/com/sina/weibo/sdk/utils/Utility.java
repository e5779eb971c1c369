package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Stand-in for Weibo's SDK helpers (newer generation): a unique id for a message object.
 */
public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
