// Stand-in for the old WeChat SDK's IWXAPI: the calls the app makes on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /**
     * In the SDK, registerApp and sendReq return a boolean.
     */
    void registerApp(String appId);

    boolean isWXAppInstalled();

    void sendReq(BaseReq req);

    /** Hands a WeChat answer that opened one of the app's screens to the handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
