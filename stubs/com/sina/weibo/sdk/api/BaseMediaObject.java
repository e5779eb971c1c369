package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Stand-in for the base of Weibo's SDK message objects. Bitmaps are kept as PNG bytes, so a
 * message travels in an intent.
 */
public abstract class BaseMediaObject implements Serializable {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        thumbData = toBytes(bitmap);
    }

    /** A media object cannot be sent without a title and a URL. */
    public boolean checkArgs() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(actionUrl);
    }

    static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
