package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Stand-in for Weibo's SDK image object: an image file, with the image's bytes alongside.
 */
public class ImageObject extends BaseMediaObject {

    public String imagePath;
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = toBytes(bitmap);
    }

    /** The image file must exist. */
    @Override
    public boolean checkArgs() {
        return imagePath != null && new File(imagePath).isFile();
    }
}
