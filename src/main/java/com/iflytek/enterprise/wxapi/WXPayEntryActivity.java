/*
 * Takes the payment result that WeChat delivers to this screen and passes it on as two broadcasts.
 * Each broadcast carries the SDK's error code as a string under "payStatus". The screen sets no
 * layout, handles its launch intent once and closes straight away.
 */
package com.iflytek.enterprise.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The pay-result screen that WeChat opens when a payment ends: it hands the result to the screen that
 * asked for the payment, which checks the payment with the server, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK decodes the launch intent and calls back onResp on this activity, so the result
        // is read from the intent before finish() closes the screen.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    /** Only the screen that asked listens: the make screen while it is in front, the VIP screen while it lives. */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The code becomes text as it stands, so 0 is sent as "0" and -2 as "-2". Both actions
            // get the same value, and each listener reads whichever action it registered for.
            String payStatus = String.valueOf(resp.errCode);
            sendBroadcast(new Intent("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK").putExtra("payStatus", payStatus));
            sendBroadcast(new Intent("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK_VIP").putExtra("payStatus", payStatus));
        }
    }
}
