package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/**
 * Stand-in for the WeChat SDK's request base: a request knows its type and checks its own
 * fields before IWXAPI.sendReq hands it to WeChat.
 */
public abstract class BaseReq implements Serializable {
    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();
}
