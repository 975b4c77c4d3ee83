// Stand-in for the old WeChat SDK's IWXAPI: the calls the app makes on WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    void registerApp(String appId);

    boolean isWXAppInstalled();

    void sendReq(BaseReq req);
}
