package com.tencent.mm.sdk.modelmsg;

import java.io.Serializable;

/**
 * Stand-in for the WeChat SDK's share message: title, description, thumbnail and one media
 * object.
 */
public class WXMediaMessage implements Serializable {

    /** A media object: its type (the share types 1 text to 5 webpage) and its own check. */
    public interface IMediaObject extends Serializable {
        int type();

        boolean checkArgs();
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
