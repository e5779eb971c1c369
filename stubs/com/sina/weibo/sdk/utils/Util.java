package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Stand-in for Weibo's SDK helpers (older generation): a unique id for a message object.
 */
public class Util {

    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
