package com.tencent.mm.sdk.modelmsg;

import java.io.File;

/**
 * Stand-in for the WeChat SDK's image object, given as a file path; a file that does not
 * exist cannot be sent.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    private String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }

    @Override
    public int type() {
        return 2;
    }

    @Override
    public boolean checkArgs() {
        return imagePath != null && new File(imagePath).isFile();
    }
}
