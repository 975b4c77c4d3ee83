// Stand-in for the old WeChat SDK's BaseReq: the common part of every request sent through IWXAPI.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
