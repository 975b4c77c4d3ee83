// Stand-in for the old WeChat SDK's WXAPIFactory: there is no WeChat here, so requests are recorded; a share
// never returns, and a payment is answered as WeChat answers one the user did not pay: it opens the app's
// wxapi.WXPayEntryActivity with a cancelled pay answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    /** Every request sent, oldest first. */
    public static final List<BaseReq> sentRequests = new CopyOnWriteArrayList<>();
    private static final String ERR_CODE = "wx_pay_err_code";
    /** WeChat's code for a payment the user left unpaid. */
    private static final int ERR_USER_CANCEL = -2;

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public void registerApp(String appId) {
            }

            // Checks only that the package is installed; with checkSignature, the SDK also
            // verifies WeChat's signature.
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
                if (req instanceof PayReq) {
                    context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(ERR_CODE, ERR_USER_CANCEL));
                }
            }

            // Reads only the extra that this class's sendReq sets, whereas the SDK reads WeChat's
            // answer fields from the intent.
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
