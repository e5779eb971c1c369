package com.sina.weibo.sdk.utils;

import android.util.Log;

/**
 * Stand-in for Weibo's SDK logger (newer generation).
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
