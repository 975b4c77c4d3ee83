// Stand-in for the old WeChat SDK's WXAPIFactory: there is no WeChat here, so requests are only recorded
// and never answered (a share never returns, a payment never completes).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    /** Every request sent, oldest first. */
    public static final List<BaseReq> sentRequests = new CopyOnWriteArrayList<>();

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public void registerApp(String appId) {
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public void sendReq(BaseReq req) {
                sentRequests.add(req);
            }
        };
    }
}
