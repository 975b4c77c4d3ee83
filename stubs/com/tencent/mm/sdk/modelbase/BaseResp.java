// Stand-in for the old WeChat SDK's BaseResp: the common part of every answer WeChat gives.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 when done; WeChat's error or cancel code otherwise. */
    public int errCode;

    public abstract int getType();
}
